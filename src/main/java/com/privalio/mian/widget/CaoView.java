/*
 * Provides a single comment bubble that the user can drag. The constructor inflates the bubble
 * layout as the only child, and show fills in its text and avatar. A touch listener on the view
 * moves it with the finger through layout(). It keeps the view inside 0..screenWidth across and
 * screenTop..screenBottom down, and stores the result in mLeft, mTop, mRight and mBottom. Callers
 * set the screen fields before the first drag, because they start at 0.
 */
package com.privalio.mian.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privalio.mian.R;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.utils.Log;
import com.privalio.mian.utils.StringUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class CaoView extends RelativeLayout {
    private EmojiconTextView text_tucao;
    private ImageView img_head;
    /**
     * Last edges set by a drag, in the parent's coordinates. They stay 0 until the first move.
     */
    public int mLeft, mRight, mTop, mBottom;
    /**
     * Drag limits in pixels, set by the caller. The left limit is fixed at 0.
     */
    public int screenWidth, screenBottom, screenTop;
    // 创建一个存储吐槽的集合
    public ArrayList<Cao> list = new ArrayList<Cao>();
    private int position = 0;

    public CaoView(Context context) {
        super(context);
        init(context);
    }

    public CaoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public CaoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Null content is shown as empty text. Unlike the bubbles in CaoCollectionView, this content
     * is not URL-decoded.
     */
    public void show(String content, String avatar) {
        text_tucao.setText(StringUtil.nullToEmpty(content));
        App.getInstance().downloadImage(img_head, avatar);
    }

    private void init(final Context context) {
        final Cao item = new Cao();
        // 获取imageView布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.cao_img_view, null);
        // 创建子View参数
        LayoutParams params = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        text_tucao = view.findViewById(R.id.text_tucao);
        img_head = view.findViewById(R.id.img_head);

        // Cao fields start at 0, so the bubble sits at the top-left corner with no margin.
        params.setMargins(item.x, item.y, 0, 0);
        view.setVisibility(View.VISIBLE);
        // 添加头子View
        addView(view, params);

        // The listener is set on this view, so the view argument below is this CaoView itself, and
        // a drag moves the whole bubble inside its parent.
        setOnTouchListener(new OnTouchListener() {
            int lastX, lastY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw screen coordinates are used because the view moves under the finger,
                        // which would shift coordinates measured relative to the view.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = view.getLeft() + dx;
                        int top = view.getTop() + dy;
                        int right = view.getRight() + dx;
                        int bottom = view.getBottom() + dy;

                        // Each edge is clamped and the opposite edge is recomputed from the width
                        // or height, so the size is kept. Example: left 100, width 200,
                        // screenWidth 1080 and dx 900 give right 1200, which is clamped to 1080
                        // with left 880.
                        if (left < 0) {
                            left = 0;
                            right = left + view.getWidth();
                        }

                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - view.getWidth();
                        }

                        if (top < screenTop) {
                            top = screenTop;
                            bottom = top + view.getHeight();
                        }

                        if (bottom > screenBottom) {
                            bottom = screenBottom;
                            top = bottom - view.getHeight();
                        }

                        // 从新放置控件
                        view.layout(left, top, right, bottom);
                        Log.i("position：" + left + ", " + top + ", " + right + ", " + bottom);

                        mLeft = left;
                        mTop = top;
                        mRight = right;
                        mBottom = bottom;

                        // The reference point moves with each step, so the next delta is measured
                        // from here rather than from the down point.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    break;

                    default:
                        break;
                }

                // The down event is consumed so that the move events come to this view.
                return true;
            }
        });
    }

    /**
     * This only redraws. The position stays where the last drag put it.
     */
    public void location() {
        invalidate();
    }

    /**
     * x and y are the bubble's initial margins.
     */
    private class Cao {
        int x, y;
        boolean hide;
        String url;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };
}
