package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for the video player library fm.jiecao.jcvideoplayer_lib, which no registry serves.
 * A player is a renderer: this one keeps the URL it is set up with and its state, lets one player
 * play at a time, and decodes nothing.
 */
public abstract class JCVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_ERROR = 7;
    private static JCVideoPlayer playing;

    public int currentState = CURRENT_STATE_NORMAL;
    public Button startButton;
    String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        startButton = new Button(context);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAllVideos();
                if (TextUtils.isEmpty(url)) {
                    setState(CURRENT_STATE_ERROR);
                } else {
                    // Unlike the library, which goes through a preparing state while the media
                    // loads, this stub sets the playing state at the moment of the click.
                    setState(CURRENT_STATE_PLAYING);
                    playing = JCVideoPlayer.this;
                }
            }
        });
        setState(CURRENT_STATE_NORMAL);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void setState(int state) {
        currentState = state;
        startButton.setText(state == CURRENT_STATE_PLAYING ? "播放中" : state == CURRENT_STATE_ERROR ? "无法播放" : "播放");
    }

    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        return !TextUtils.isEmpty(url);
    }

    public void release() {
        setState(CURRENT_STATE_NORMAL);
        if (playing == this) {
            playing = null;
        }
    }

    public static void releaseAllVideos() {
        if (playing != null) {
            playing.release();
        }
    }
}
