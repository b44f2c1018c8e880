/*
 * Copies the frames and durations of a given AnimationDrawable, or wraps any other drawable as a
 * single 100 ms frame. It sizes itself to the source's intrinsic size and shows one frame each
 * time run() is called.
 */
package zqc.zju.widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * 文字中的动态表情：由表情图片的各帧组成，run()每调用一次换到下一帧
 */
public class GifDrawalbe extends AnimationDrawable implements Runnable {

	private int frame = 0;

	public GifDrawalbe(Drawable d) {
		if (d instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) d;
			for (int i = 0; i < anim.getNumberOfFrames(); i++) {
				addFrame(anim.getFrame(i), anim.getDuration(i));
			}
		} else {
			addFrame(d, 100);
		}
		setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		selectDrawable(0);
	}

	public void run() {
		// Wraps back to frame 0 after the last one; a single-frame drawable stays on 0.
		frame = (frame + 1) % getNumberOfFrames();
		selectDrawable(frame);
	}
}
