/*
 * Shows comment bubbles over an area, each at a position stored with its comment, and fades them
 * in one after another in an endless cycle. init inflates one hidden child for each comment that
 * can be placed. It adds the same comments to queue in the same order, so each comment's pos is
 * its child index. A Handler takes the head of queue and animates that child for six seconds. Two
 * seconds in, it puts the comment back at the tail and posts the next message. clear sets isStop,
 * which makes the handler drop later messages, and empties the views and the queue.
 */
package com.privalio.mian.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privalio.mian.R;
import com.privalio.mian.entity.CaoComment;
import com.privalio.mian.ui.base.App;
import com.privalio.mian.utils.StringUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;

public class CaoCollectionView extends RelativeLayout {
    // 下次出现的延迟时间（毫秒）
    private long DELAY = 6000;
    /**
     * Comments waiting to be shown. The handler removes the head while that bubble is on screen
     * and adds it back at the tail, so the comments rotate.
     */
    public LinkedList<CaoComment> queue = new LinkedList<CaoComment>();
    /**
     * Counter sent as arg1 with each message. It goes up after every handled message and goes back
     * to 0 once it passes queue.size() + 1.
     */
    private int position = 0;
    private OnSelectListener selectListener;
    private OnUnSelectListener unSelectListener;
    /**
     * Height of the display area in pixels, set by init. Fractional y positions are scaled by it,
     * and y values outside 0..allheight are rejected.
     */
    public int allheight;
    /**
     * Hold step of the bubble started last. Its end starts the next bubble, and clear cancels only
     * this one.
     */
    private AlphaAnimation holdAnimation;
    /**
     * Set by clear and reset by init. While it is true, the handler ignores messages, which ends
     * the cycle.
     */
    public boolean isStop;

    public CaoCollectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CaoCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaoCollectionView(Context context, LinkedList<CaoComment> queue) {
        super(context);
    }

    /**
     * 清理解除动画
     */
    public void clear() {
        // The flag is set first so that an animation ending after this call cannot restart the
        // cycle through the handler.
        isStop = true;
        // 移除控件
        removeAllViews();
        // 取消动画
        if (holdAnimation != null) {
            holdAnimation.cancel();
        }
        // 清空队列
        if (queue != null) {
            queue.clear();
        }
        position = 0;
    }

    /**
     * 存储吐槽详细信息
     */
    public void init(Context context, LinkedList<CaoComment> list, int height, int adTopHeight) {
        // Old bubbles are removed first so that child indices restart at 0 and match the pos
        // values set below.
        removeAllViews();
        // A message still pending from the earlier cycle would start a second one.
        mHandler.removeCallbacksAndMessages(null);
        isStop = false;
        queue.clear();
        position = 0;
        allheight = height;
        // Screen width in pixels. Fractional x positions are scaled by it, and x values outside
        // 0..sw are rejected.
        int sw = App.getInstance().getSizeUtil().getScreenWidth();
        for (int i = 0; i < list.size(); i++) {
            // 获取imageView布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.cao_img_view, null);
            ImageView img2 = view.findViewById(R.id.img2);
            // 创建子View参数
            LayoutParams params = new LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            EmojiconTextView text_tucao = view.findViewById(R.id.text_tucao);
            final CaoComment item = list.get(i);
            if (item != null) {
                // A comment by the logged-in user gets the red border and any other gets the white
                // one. A null uid or no logged-in user counts as someone else.
                if (item.uid != null && App.getInstance().getLoginUser() != null && item.uid.equals(App.getInstance().getLoginUser().getUid())) {
                    img2.setBackgroundResource(R.drawable.shape_miaobian_red);
                } else {
                    img2.setBackgroundResource(R.drawable.shape_miaobian_white);
                }
                try {
                    // Content is URL-decoded as UTF-8, and null content is shown as empty text.
                    text_tucao.setText(URLDecoder.decode(StringUtil.nullToEmpty(item.content), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // 没有位置信息的吐槽不显示
                if (item.posi == null || item.posi.length() == 0) {
                    continue;
                }
                // posi holds "x|y". A part with a dot is a fraction of the screen width or of
                // allheight, and values above 1 become 0.5. A part without a dot is taken as
                // pixels. Example: "0.25|0.5" with sw 1080 and allheight 600 gives x 270 and y
                // 300, while "40|80" gives 40 and 80. A part that fails to parse, or a posi
                // without exactly two parts, leaves that coordinate as it was on the item.
                String[] posis = item.posi.split("\\|");
                if (posis != null && posis.length == 2) {
                    try {
                        if (posis[0].contains(".")) {
                            float x = Float.parseFloat(posis[0]);
                            if (x > 1) {
                                x = 0.5f;
                            }
                            item.x = (int) (sw * x);
                        } else {
                            item.x = Integer.parseInt(posis[0]);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (posis[1].contains(".")) {
                            float y = Float.parseFloat(posis[1]);
                            if (y > 1) {
                                y = 0.5f;
                            }
                            item.y = (int) (allheight * y);
                        } else {
                            item.y = Integer.parseInt(posis[1]);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only comments whose point lies inside the screen width and allheight get a child and
            // a place in queue. Dropping the others together keeps child index and queue index in
            // step.
            if (item.x <= sw && item.x >= 0 && item.y <= allheight && item.y >= 0) {
                // The point is the bubble's top-left corner, set as its left and top margins.
                params.setMargins(item.x, item.y, 0, 0);
                // The bubble stays hidden until the handler reaches it.
                view.setVisibility(View.INVISIBLE);
                // 添加头子View
                addView(view, params);
                // 点击头事件
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 回调选中的吐槽
                        if (selectListener != null) {
                            selectListener.select(item);
                        }
                    }
                });
                queue.add(item);
            }
        }

        // pos is each comment's index in queue. It equals the child index because both lists were
        // filled in the same order, starting from empty.
        for (int i = 0; i < queue.size(); i++) {
            CaoComment item = queue.get(i);
            if (item != null) {
                item.pos = i;
            }
        }

        // A tap on the area outside any bubble reports that nothing is selected.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unSelectListener != null) {
                    unSelectListener.unselect();
                }
            }
        });
        // 开启handler
        Message message = mHandler.obtainMessage();
        message.arg1 = position;
        mHandler.sendMessage(message);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isStop) return;
            // The shown comment stays out of the queue until its hold step ends, so it is not
            // picked again while it fades in. An empty queue posts no next message.
            CaoComment cao = queue.pollFirst();
            if (cao != null) {
                final View child = getChildAt(cao.pos);
                if (child != null) {
                    // Timeline from the start: fade in from 0 to 1000 ms, hold from 1000 to 2000
                    // ms, hold from 2000 to 5000 ms, fade out from 5000 to 6000 ms. Fill-after
                    // keeps the final transparent state.
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation firstAlpha = new AlphaAnimation(0, 1.0f);
                    firstAlpha.setDuration(1000);
                    holdAnimation = new AlphaAnimation(1.0f, 1.0f);
                    holdAnimation.setDuration(1000);

                    holdAnimation.setStartOffset(1000);
                    AlphaAnimation secondAlpha = new AlphaAnimation(1.0f, 1.0f);
                    secondAlpha.setDuration(3000);
                    secondAlpha.setStartOffset(1000 + holdAnimation.getDuration());
                    AlphaAnimation thirdAlpha = new AlphaAnimation(1.0f, 0.0f);
                    thirdAlpha.setDuration(1000);
                    thirdAlpha.setStartOffset(1000 + holdAnimation.getDuration() + secondAlpha.getDuration());
                    animationSet.addAnimation(firstAlpha);
                    animationSet.addAnimation(holdAnimation);
                    animationSet.addAnimation(secondAlpha);
                    animationSet.addAnimation(thirdAlpha);
                    animationSet.setFillAfter(true);
                    animationSet.setFillBefore(false);
                    child.setAnimation(animationSet);
                    animationSet.startNow();

                    final ImageView img_head = child.findViewById(R.id.img_head);
                    // The avatar is requested only when the bubble is shown, and it is cleared
                    // again after the fade-out.
                    App.getInstance().downloadImage(img_head, cao.avatar);
                    child.setVisibility(View.VISIBLE);
                    // When the hold step ends, two seconds in, the comment goes back to the tail
                    // and the next bubble starts. A new bubble therefore starts every two seconds
                    // while each lasts six, so with enough comments up to three overlap.
                    holdAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            queue.addLast(cao);
                            Message message = mHandler.obtainMessage();
                            message.arg1 = position;
                            // 显示下一个吐槽
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // After the fade-out, the child is hidden and its avatar bitmap is cleared.
                    thirdAlpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            child.setVisibility(View.INVISIBLE);
                            img_head.setImageBitmap(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
            position++;
            if (position > queue.size() + 1) {
                position = 0;
            }
        }
    };

    /**
     * This listener receives the comment of a tapped bubble.
     */
    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    // 选择图标时
    public interface OnSelectListener {
        void select(CaoComment comment);
    }

    /**
     * This listener is told when the area outside any bubble is tapped.
     */
    public void setUnSelectListener(OnUnSelectListener unSelectListener) {
        this.unSelectListener = unSelectListener;
    }

    // 没有选择图标时
    public interface OnUnSelectListener {
        void unselect();
    }
}
