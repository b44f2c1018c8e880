/*
 * Shows a remote image in a zoomable view, with a progress bar until it arrives. setUrl starts an
 * ImageLoadTask that downloads the bytes through InputStreamWrapper, publishes percent progress to
 * the bar, and decodes the bytes in the background. onPostExecute then hides the bar and shows the
 * bitmap or a default drawable. It also tells the optional PriorityListener which position
 * finished and whether decoding succeeded.
 */
package zqc.zju.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import zqc.zju.zuiyoung.R;

public class UrlTouchImageView extends RelativeLayout {
    protected TouchImageView mImageView;
    protected ProgressBar mProgressBar;
    protected Context mContext;
    private PriorityListener listener;
    /**
     * Not read here; passed back to the listener unchanged with each result.
     */
    private int tag_position;

    public UrlTouchImageView(final Context ctx, int tag_position, PriorityListener listener) {
        super(ctx);
        mContext = ctx;
        this.listener = listener;
        this.tag_position = tag_position;
        init();
    }

    public UrlTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        // This constructor leaves listener null and tag_position 0, so results raise no callback.
        init();
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    /**
     * The image is added before the bar, so the bar draws above it. The image stays GONE until a
     * result or setViewBitmap shows it.
     */
    protected void init() {
        mImageView = new TouchImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        addView(mImageView);
        mImageView.setVisibility(View.GONE);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(params1);
        mProgressBar.setIndeterminate(false);
        // A max of 100 matches the published values, which are the wrapper's progress value times
        // 100.
        mProgressBar.setMax(100);
        addView(mProgressBar);
    }

    public void setUrl(String imageUrl) {
        new ImageLoadTask().execute(imageUrl);
    }

    /**
     * Shows a bitmap directly, with the same fallback as onPostExecute but without calling the
     * listener.
     */
    public void setViewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_round);
            mImageView.setImageBitmap(bitmap);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            mImageView.setImageBitmap(bitmap);
        }
        mImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

    }

    public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bm = null;
            URL aURL;
            InputStream is = null;
            int totalLen = 0;
            InputStreamWrapper bis = null;
            try {
                String url = strings[0];
                aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                is = conn.getInputStream();
                totalLen = conn.getContentLength();
                bis = new InputStreamWrapper(is, 4096, totalLen);
                bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {

                    @Override
                    public void onProgress(final float progressValue, long bytesLoaded, long bytesTotal) {
                        // Example: a progress value of 0.42 becomes 42 on the bar.
                        publishProgress((int) (progressValue * 100));
                    }
                });
                BitmapFactory.Options op = new BitmapFactory.Options();
                // inJustDecodeBounds is set back to false before any decode, so the whole image is
                // decoded at sample size 1 with RGB_565 preferred.
                op.inJustDecodeBounds = true;              //只读边,不读内容
                op.inPreferredConfig = Bitmap.Config.RGB_565;
                op.inPurgeable = true;
                op.inInputShareable = true;
                op.inSampleSize = 1;                          //设置缩放比例
                // The whole response is buffered in memory before decoding.
                final byte[] bytes = getBytes(bis);
                op.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, op);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                Log.e("peng.xiong", "error in ImageLoadTask", e);
                System.gc();
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bm;
        }

        /**
         * Copies the stream in 4096-byte chunks until read returns -1; after an IOException it
         * returns whatever was copied so far.
         */
        private byte[] getBytes(InputStream is) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[4096];

            try {
                for (int len = 0; (len = is.read(b, 0, 4096)) != -1; ) {
                    baos.write(b, 0, len);
                    baos.flush();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            byte[] bytes = baos.toByteArray();
            return bytes;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // isDef is true only when a downloaded bitmap is shown. The listener receives it as
            // isUpdate, and receives false with the default drawable.
            boolean isDef = false;
            if (bitmap == null) {
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_round);
                mImageView.setImageBitmap(bitmap);
            } else {
                isDef = true;
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                mImageView.setImageBitmap(bitmap);
            }

            if (listener != null) {
                listener.refreshPriorityUI(bitmap, tag_position, isDef);
            }

            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
        }
    }

    public interface PriorityListener {
        //默认为false，当设为true时更新数据并通知
        public void refreshPriorityUI(Bitmap bitmap, int position, boolean isUpdate);
    }

}
