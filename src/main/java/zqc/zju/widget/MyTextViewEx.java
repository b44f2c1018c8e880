/*
 * Text view that shows parsed expression images, animates them, and colours topic, mention and
 * link runs blue. Each instance starts its own thread in the constructor. Every 100 ms, while the
 * window has focus, that thread advances each drawable collected by insertGif and then requests a
 * redraw. insertGif refills that list from SmilyParse; destroy ends this instance's loop, and
 * clearing the static flag ends every loop.
 */
package zqc.zju.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.Vector;

import zqc.zju.SmilyParse;

public class MyTextViewEx extends TextView implements Runnable {

    /**
     * Static, so one flag covers every instance. destroy() stops only the view it is called on.
     */
    public static boolean mRunning = true;
    /**
     * Volatile so the animation thread sees the write made by destroy.
     */
    private volatile boolean mStopped = false;
    private final int SPEED = 100;
    private Vector<GifDrawalbe> drawables;
    /**
     * Handed to the parser on every insertGif call and never cleared, so it lives as long as the
     * view.
     */
    private Hashtable<Integer, GifDrawalbe> cache;
    private SmilyParse sParse;
    private Context context = null;

    public MyTextViewEx(Context paramContext) {
        super(paramContext);
        this.context = paramContext;
        this.drawables = new Vector();
        this.cache = new Hashtable();
        sParse = new SmilyParse(paramContext);
        new Thread(this).start();
    }

    public MyTextViewEx(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
        this.drawables = new Vector();
        this.cache = new Hashtable();
        sParse = new SmilyParse(paramContext);
        new Thread(this).start();
    }

    public void insertGif(String paramString) {
        // The parser appends into this list, so old entries must go first, or the thread would
        // keep animating the previous text's drawables.
        if (this.drawables.size() > 0)
            this.drawables.clear();
        SpannableString localSpannableString = sParse.getExpressionString(this.context, paramString, this.cache, this.drawables);
        HighlightText(localSpannableString);
        setText(localSpannableString);
    }

    public void run() {
        while (mRunning && !mStopped) {
            if (super.hasWindowFocus()) {
                // A local reference. The null check below covers destroy having nulled the field,
                // and the caught index error covers the list shrinking between the size check and
                // get.
                Vector<GifDrawalbe> list = this.drawables;
                for (int i = 0; ; i++) {
                    if (list == null || i >= list.size()) {
                        try {
                            postInvalidate();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    try {
                        list.get(i).run();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            sleep();
        }
    }

    private void sleep() {
        try {
            Thread.sleep(100);
            return;
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
        }
    }

    /**
     * Stops only this instance's thread.
     */
    public void destroy() {
        // The thread leaves its loop at its next check, up to one sleep later. drawables is null
        // afterwards, so insertGif must not be called again.
        mStopped = true;
        this.drawables.clear();
        this.drawables = null;

    }

    private void HighlightText(SpannableString sp) {
        textHighlight(sp, "#", "#");
        textHighlight(sp, "@", ":");
        textHighlight(sp, "http://", " ");
    }

    private void textHighlight(SpannableString sp, String start, String end) {
        String ntext = sp.toString();
        if (!" ".equals(end))
            ntext = ntext.replaceAll(" ", ":");
        int n = 0;
        while (n < ntext.length()) {
            int s = ntext.indexOf(start, n);
            if (s != -1) {
                int e = ntext.indexOf(end, s + start.length());
                if (e != -1) {
                    e += end.length();
                } else {
                    e = ntext.length();
                }
                n = e;
                sp.setSpan(new ForegroundColorSpan(Color.BLUE),
                        s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                n = ntext.length();
            }
        }
    }

    /**
     * Same scan as textHighlight, but spaces always become ':' and each run gets a Clickable that
     * shows a toast and logs.
     */
    private void textHighlightClick(SpannableString sp, String start, String end) {
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Click Success", Toast.LENGTH_SHORT).show();
                Log.i("peng.xiong", "click click hererererer");
            }
        };
        String ntext = sp.toString();
        ntext = ntext.replaceAll(" ", ":");
        int n = 0;
        while (n < ntext.length()) {
            int s = ntext.indexOf(start, n);
            if (s != -1) {
                int e = ntext.indexOf(end, s + start.length());
                if (e != -1) {
                    e += end.length();
                } else {
                    e = ntext.length();
                }
                n = e;
                sp.setSpan(new Clickable(l),
                        s, e, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                n = ntext.length();
            }
        }
    }

    class Clickable extends ClickableSpan implements OnClickListener {

        private final OnClickListener mListener;

        public Clickable(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

}
