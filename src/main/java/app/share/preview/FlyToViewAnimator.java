/*
 * Flies a temporary copy of a drawable from one view to the target view, shrinking it as it moves.
 * The copy is added to the container above the source view, sized like the source. A ValueAnimator
 * moves it along an arc through translationX/Y while an ObjectAnimator scales it, both inside one
 * AnimatorSet. When the set ends, the copy is removed from the container. The container and target
 * come from the constructor and must be laid out before startFlyAnimation runs, since all
 * positions come from getLocationInWindow.
 */
package app.share.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlyToViewAnimator {
    public RelativeLayout container;
    public View target;

    public FlyToViewAnimator(RelativeLayout container, View target) {
        this.container = container;

        this.target = target;
    }

    /**
     * Needs idView measured, because its width and height size the icon and its window position is
     * the start point.
     */
    public void startFlyAnimation(View idView, Context context, Drawable filesDrawable) {
        // 抛物线第一个点
        final ImageView iconView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(idView.getWidth(),
                idView.getHeight());
        iconView.setImageDrawable(filesDrawable);

        // 获取当前动画View的坐标
        int[] containerCoord = new int[2];//容器的
        container.getLocationInWindow(containerCoord);

        int[] startCoord = new int[2];
        // 获取这个点在屏幕上的坐标
        idView.getLocationInWindow(startCoord);
        // 获取目标No.1在屏幕上的位置(抛物动画第二个点)
        int[] endCoord = new int[2];
        target.getLocationInWindow(endCoord);


        // 设定动画View的坐标-->>父容器内部坐标 = 窗口坐标（由于没有差别只有处于用户不可见区域 四个点）
        layoutParams.leftMargin = startCoord[0] - containerCoord[0] - container.getPaddingLeft();
        layoutParams.topMargin = startCoord[1] - containerCoord[1] - container.getPaddingTop();
        // The margins convert window coordinates into container coordinates, e.g. source at (300,
        // 800), container at (0, 100) with no padding gives margins (300, 700).
        container.addView(iconView, layoutParams);

        int dx = endCoord[0] - startCoord[0];

        // extY is the horizontal travel that puts the icon's centre on the target's centre, with
        // integer halving of the widths. For example, target width 100, source width 60 and dx
        // -200 give 50 - 200 - 30 = -180.
        float extY=((target.getWidth()/2+dx-idView.getWidth()/2)*(1)/(1));

        int dy = endCoord[1] - startCoord[1];

        float zbzl=0;

        // Both branches give twice dy plus the absolute value of extY. With dy 400 and extY -180
        // that is 1160.
        if(extY > 0){
            zbzl = (dy + extY *(1))/(1)/(1) *2;

        }else{
            zbzl = (dy - extY *(1))/(1)/(1) *2;
        }

        // 开始掉落的动画，缩小
        AnimatorSet set = new AnimatorSet();
        // The set's duration is applied to both child animators.
        set.setDuration(1000);

        ObjectAnimator objectAnim = ObjectAnimator.ofPropertyValuesHolder(iconView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.3f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.3f));

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(new PointF(0, 0));
        final float finalZbzl = zbzl;
        // The evaluator ignores its start and end values and works from fraction alone. x runs
        // linearly to extY. y is zbzl·f²/2 - |extY|·f, so it first goes up and then falls to
        // exactly dy at f = 1. With zbzl 1160 and extY -180, f = 0.1 gives y = 5.8 - 18 = -12.2,
        // and f = 1 gives 580 - 180 = 400.
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                float x=extY*fraction*(1);
                point.x = x;

                if(extY > 0){
                    float y= finalZbzl* (1)*fraction*fraction / 2 - x;
                    point.y = y;
                }else{
                    float y= finalZbzl* (1)*fraction*fraction / 2 + x;
                    point.y = y;
                }
                return point;
            }
        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                PointF pointF = (PointF) valueAnimator.getAnimatedValue();

                // Translation is measured from the margin position, so the point (0, 0) is the
                // source's spot.
                iconView.setTranslationX(pointF.x);
                iconView.setTranslationY(pointF.y);

            }
        });

        // Removing the icon when the animation ends keeps finished copies from piling up in the
        // container.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(iconView);
            }
        });

        set.playTogether(valueAnimator, objectAnim);
        set.start();
        valueAnimator.start();
    }
}
