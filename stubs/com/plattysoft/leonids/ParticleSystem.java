// Stand-in for the Leonids particle system: emit sends copies of the drawable from a point in the
// parent view, each moving with a speed, angle, rotation and acceleration from the ranges set, for
// its time to live; cancel stops them and removes them. Speeds are in px per ms, acceleration in
// px per ms squared, angles in degrees (0 = right, 90 = down).
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each emit call schedules one batch of min(maxParticles, particlesPerSecond × timeToLive / 1000)
 * particles, e.g. 20 a second for 2000 ms gives 40, started 1000 / particlesPerSecond ms apart and
 * removed as each animation ends; unlike Leonids, whose emit keeps emitting until stopEmitting is
 * called, this stub stops after that one batch.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;
    private int minAngle, maxAngle;
    private float rotationSpeed;
    private float acceleration;
    private int accelerationAngle;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    // the particles fly over the activity's content view
    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this(activity.findViewById(android.R.id.content), maxParticles, activity.getDrawable(drawableRes), timeToLive);
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    // degrees per second
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    // Emits particlesPerSecond particles a second from (x, y) for the time to live, at most
    // maxParticles of them.
    public void emit(int x, int y, int particlesPerSecond) {
        long count = Math.min(maxParticles, particlesPerSecond * timeToLive / 1000);
        double accelerationRadians = Math.toRadians(accelerationAngle);
        float ax = (float) (acceleration * Math.cos(accelerationRadians));
        float ay = (float) (acceleration * Math.sin(accelerationRadians));
        for (int i = 0; i < count; i++) {
            ImageView particle = new ImageView(parent.getContext());
            particle.setImageDrawable(drawable.getConstantState().newDrawable());
            float scale = minScale + random.nextFloat() * (maxScale - minScale);
            particle.setScaleX(scale);
            particle.setScaleY(scale);
            float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
            double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
            float vx = (float) (speed * Math.cos(angle));
            float vy = (float) (speed * Math.sin(angle));
            ValueAnimator animator = ValueAnimator.ofFloat(0f, timeToLive);
            animator.setDuration(timeToLive);
            animator.setInterpolator(new LinearInterpolator());
            animator.setStartDelay(i * 1000L / particlesPerSecond);
            animator.addUpdateListener(a -> {
                float t = (float) a.getAnimatedValue();
                particle.setTranslationX(x + vx * t + ax * t * t / 2);
                particle.setTranslationY(y + vy * t + ay * t * t / 2);
                particle.setRotation(rotationSpeed * t / 1000);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator a) {
                    parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                @Override
                public void onAnimationEnd(Animator a) {
                    parent.removeView(particle);
                }
            });
            animators.add(animator);
            animator.start();
        }
    }

    public void cancel() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }
}
