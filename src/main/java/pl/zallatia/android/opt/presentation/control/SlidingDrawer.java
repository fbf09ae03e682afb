/*
 * Implements a collapsible drawer view whose content panel slides in and out from one edge,
 * toggled by tapping or dragging a handle tab or an optional header. Touches go through
 * touchListener into a GestureDetector whose PanelOnGestureListener tracks drags in
 * mTrackX/mTrackY, which dispatchDraw applies, or records fling velocity. startAnimation then
 * picks the start, end and duration of a TranslateAnimation, and animationListener finishes the
 * change. A State field shared by these paths gates input: new changes begin through initChange,
 * which proceeds only from READY, and the content's visibility is what isOpen reports. postProcess
 * and beforeProcess update the handle icon and notify an OnSlidingDrawerListener, while setStyle
 * recolours the handle, header and search panel.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import pl.zallatia.android.wapromobile.R;

public class SlidingDrawer extends LinearLayout {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    /**
     * Computed once when the class loads; the corner views are twice this size and the corner
     * paths use it as their radius.
     */
    private static int cornerRadius = DisplayMeasure.getInstance().scalePixelLength(3);
    /**
     * Handle colours chosen by setStyle; each one paints the tab and both corner views together.
     */
    private static final int BlueHandlerColor = Color.rgb(11, 42, 85);
    private static final int YellowHandlerColor = Color.rgb(253, 214, 101);
    private static final int RedHandlerColor = Color.rgb(220, 57, 41);
    final WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    /**
     * Edge the drawer slides from, one of TOP, BOTTOM, LEFT or RIGHT; initialize derives
     * mOrientation from it, and the open and closed offsets used by touch, scroll and animation
     * code all depend on it.
     */
    private int mPosition = 0;
    private final Header _header;
    private int mHeaderHeight = DisplayMeasure.getInstance().getTitleHeight();
    /**
     * The handle image gets this height minus mHandlerIconBottomPadding, which the handler panel
     * adds back as bottom padding, so the tab totals this height.
     */
    private int mHandlerHeight = DisplayMeasure.getInstance().scalePixelLength(20);
    /**
     * getHandlerHeight reports this while the search panel is shown, less the header height when
     * there is a header.
     */
    private int mSearchViewHeight = DisplayMeasure.getInstance().scalePixelLength(55);
    private int mHandlerWidth = DisplayMeasure.getInstance().scalePixelLength(55);
    private int mHandlerIconBottomPadding = DisplayMeasure.getInstance().scalePixelLength(4);
    private int mHandlerRightMargin = DisplayMeasure.getInstance().scalePixelLength(11);
    /**
     * Milliseconds for a full-range slide; partial slides are scaled by the distance left, e.g.
     * 150 of 400 px takes 375 ms.
     */
    private int mDuration = 1000;
    /**
     * When false, a fling uses the same distance-proportional duration and interpolator as a tap
     * instead of a velocity-based linear one.
     */
    private boolean mLinearFlying = false;
    private int mOrientation;
    private final LinearLayout mContent;
    /**
     * Content size cached in onLayout; it is the travel distance for drags and animations, so
     * before the first layout it is zero.
     */
    private int mContentHeight;
    private int mContentWidth;
    private boolean mIsShrinking;
    private Interpolator mInterpolator;
    private State mState;
    /**
     * Drag offset applied in dispatchDraw while TRACKING or FLYING, and the starting point of the
     * following animation; reset to zero once the animation is built.
     */
    private float mTrackX;
    private float mTrackY;
    /**
     * Fling velocity along the sliding axis in pixels per second, taken from onFling.
     */
    private float mVelocity;
    private GestureDetector mGestureDetector;
    private PanelOnGestureListener mGestureListener;
    private OnSlidingDrawerListener mOnSlidingDrawerListener;
    private Drawable mOpenedHandle;
    private Drawable mClosedHandle;
    private Panel mHandlerPanel;
    /**
     * Set in onAttachedToWindow when the parent is a FrameLayout, so that touching, clicking or
     * closing raises this view above its siblings.
     */
    private boolean mBringToFront;
    private LinearLayout mSearchPanel = null;
    /**
     * Fraction of the display height (vertical) or parent width (horizontal) the open drawer may
     * take in onMeasure; zero turns the limit off.
     */
    private float mWeight = 0.75f;
    private View mRightHandleCorner;
    private View mLeftHandleCorner;
    private LinearLayout mHandlerLayout;
    private Panel mTouchableHandlerPanel;
    private SlidingDrawerStyle _currentStyle;
    private OnValueChanged mDimensionChanged;
    /**
     * Vertical offset of the open content: the opened position and top margin in vertical mode and
     * the upper clamp of a TOP drag. The constructor sets it to zero.
     */
    private int ScreenBasedYOffset;
    private InputMethodManager _inputMethodManager;
    /**
     * Touch path for the tab and header. The press is passed on unmodified; on the first later
     * event it seeds the gesture listener's scroll origin and from then on shifts each event by
     * the opposite amount, so a closed TOP drawer with 400 px content starts at scroll -400 and
     * its events are moved by +400. Nothing happens while ANIMATING.
     */
    OnTouchListener touchListener = new OnTouchListener() {
        boolean setInitialPosition;
        int initX;
        int initY;

        public boolean onTouch(View v, MotionEvent event) {
            if (mState != State.ANIMATING) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (mBringToFront) {
                        bringToFront();
                    }
                    initX = 0;
                    initY = 0;
                    // Closed content has to travel its full size, so remember the sign of that
                    // travel; an open drawer keeps 0 and uses ScreenBasedYOffset below.
                    if (mContent.getVisibility() == GONE) {
                        if (mOrientation == LinearLayout.VERTICAL)
                            initY = mPosition == TOP ? -1 : 1;
                        else
                            initX = mPosition == LEFT ? -1 : 1;
                    }
                    setInitialPosition = true;
                } else {
                    // Runs once per gesture, after onDown has already reset the listener's scroll,
                    // so setScroll here is not overwritten.
                    if (setInitialPosition) {
                        int scrollX = 0, scrollY = 0;

                        if (initX != 0 || initY != 0) {
                            scrollX = initX * mContentWidth;
                            scrollY = initY * mContentHeight;
                            initX = -scrollX;
                            initY = -scrollY;
                        } else {
                            scrollX = 0;
                            scrollY = ScreenBasedYOffset;
                            initX = 0;
                            initY = -ScreenBasedYOffset;
                        }
                        mGestureListener.setScroll(scrollX, scrollY);
                        setInitialPosition = false;
                    }

                    event.offsetLocation(initX, initY);
                }

                boolean retValue = mGestureDetector.onTouchEvent(event);
                // An up the detector did not consume, such as the end of a drag without a fling or
                // a plain tap (onSingleTapUp returns false), is finished by startAnimation, which
                // snaps to the nearer end when TRACKING.
                if (!retValue && action == MotionEvent.ACTION_UP) {
                    beforeProcess();
                    post(startAnimation);
                }
            }
            // The event is never consumed here, so the click listener still receives it.
            return false;
        }
    };
    /**
     * Runs after the touch path on the same tap; initChange succeeds only from READY, so when
     * onDown has already started a change this click starts no second animation.
     */
    OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if (mBringToFront) {
                bringToFront();
            }
            if (initChange()) post(startAnimation);
            // when pressing the mHandle, focus on parent view
            if (getParent() != null)
                ((View) getParent()).requestFocus();
        }
    };
    /**
     * Builds and starts the slide from the current state: ABOUT_TO_ANIMATE runs the full open or
     * close, TRACKING snaps from the drag offset to the nearer end, and FLYING goes from the drag
     * offset in the fling direction.
     */
    Runnable startAnimation = new Runnable() {
        public void run() {
            try {
                // For TOP a downward fling (positive velocity) gives true XOR true, so it opens;
                // an upward one gives true XOR false and closes. For BOTTOM the result flips.
                if (mState == State.FLYING)
                    mIsShrinking = ((mPosition == TOP || mPosition == LEFT) ^ (mVelocity > 0));
                int fromXDelta, toXDelta, fromYDelta, toYDelta;
                int duration;
                if (mOrientation == LinearLayout.VERTICAL) {
                    int height = mContentHeight;
                    // TOP opens at ScreenBasedYOffset and closes at minus the content height; e.g.
                    // height 400 and offset 0 give 0 and -400.
                    int openedY = mPosition == TOP ? ScreenBasedYOffset : ScreenBasedYOffset + height;
                    int closedY = mPosition == TOP ? -height : height;
                    if (!mIsShrinking) {
                        fromYDelta = closedY;
                        toYDelta = openedY;
                    } else {
                        fromYDelta = openedY;
                        toYDelta = closedY;
                    }

                    if (mState == State.TRACKING) {
                        // Nearer end wins: with track -150, closed -400 and open 0 the distances
                        // are 250 and 150, so it opens from -150 to 0.
                        if (Math.abs(mTrackY - closedY) < Math.abs(mTrackY - openedY)) {
                            mIsShrinking = true;
                            toYDelta = closedY;
                        } else {
                            mIsShrinking = false;
                            toYDelta = openedY;
                        }
                        fromYDelta = (int) mTrackY;
                    } else if (mState == State.FLYING) {
                        fromYDelta = (int) mTrackY;
                    }

                    //duration set based on velocity or on animation size
                    int range = Math.abs(openedY - closedY);
                    if (mState == State.FLYING && mLinearFlying) {
                        // Time equals distance over speed, e.g. 300 px at 1500 px/s is 200 ms,
                        // with a 20 ms floor.
                        duration = Math.max((int) (Math.abs((toYDelta - fromYDelta) / mVelocity) * 1000.0f), 20);
                    } else {
                        // Scales mDuration by the share of the range left; a zero range is divided
                        // by 1 instead.
                        duration = mDuration * Math.abs(toYDelta - fromYDelta) / (range != 0 ? range : 1);
                    }
                    fromXDelta = 0;
                    toXDelta = 0;
                } else {
                    // Horizontal drawers are open at 0 and closed one content width away, to the
                    // left for LEFT.
                    int width = mPosition == LEFT ? -mContentWidth : mContentWidth;
                    if (!mIsShrinking) {
                        fromXDelta = width;
                        toXDelta = 0;
                    } else {
                        fromXDelta = 0;
                        toXDelta = width;
                    }

                    if (mState == State.TRACKING) {
                        // If the drag is nearer the start point than the end point, the direction
                        // is reversed so the slide returns to where it began.
                        if (Math.abs(mTrackX - fromXDelta) < Math.abs(mTrackX - toXDelta)) {
                            mIsShrinking = !mIsShrinking;
                            toXDelta = fromXDelta;
                        }
                        fromXDelta = (int) mTrackX;
                    } else if (mState == State.FLYING) {
                        fromXDelta = (int) mTrackX;
                    }

                    //duration set based on velocity or on animation size
                    if (mState == State.FLYING && mLinearFlying) {
                        duration = Math.max((int) (Math.abs((toXDelta - fromXDelta) / mVelocity) * 1000.0f), 20);
                    } else if (mContentWidth == 0) {
                        duration = 0;
                    } else {
                        duration = mDuration * Math.abs(toXDelta - fromXDelta) / mContentWidth;
                    }
                    fromYDelta = 0;
                    toYDelta = 0;
                }

                // Cleared before the animation takes over, because the animation itself starts at
                // the former track offset and dispatchDraw would add it a second time while the
                // state is still TRACKING or FLYING.
                mTrackX = mTrackY = 0;

                if (duration == 0) {
                    //There can be a case where nothing needs to be animated, then finish right away.
                    mState = State.READY;

                    if (mIsShrinking)
                        mContent.setVisibility(View.GONE);
                    // The top margin is set to match the end state: 0 when closed,
                    // ScreenBasedYOffset when open.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContent.getLayoutParams();
                    int margin = mIsShrinking ? 0 : ScreenBasedYOffset;
                    if (params.topMargin != margin) {
                        params.topMargin = margin;
                        mContent.setLayoutParams(params);
                    }
                    postProcess();
                    return;
                }

                TranslateAnimation animation;
                // One animation object drives both the header and the content so they move
                // together; its listener finishes the change.
                animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
                animation.setDuration(duration);
                animation.setAnimationListener(animationListener);
                if (mState == State.FLYING && mLinearFlying) {
                    animation.setInterpolator(new LinearInterpolator());
                } else if (mInterpolator != null) {
                    animation.setInterpolator(mInterpolator);
                }

                if (_header != null)
                    _header.startAnimation(animation);

                mContent.startAnimation(animation);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    /**
     * Finishes an animated change. Start notifies a pending opening and sets ANIMATING, which
     * makes touchListener ignore input; end returns to READY, hides the content when closing and
     * runs postProcess.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            try {
                mState = State.READY;
                if (mIsShrinking)
                    mContent.setVisibility(View.GONE);
                clearAnimation();
                postProcess();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            beforeProcess();
            mState = State.ANIMATING;
        }
    };
    private ImageView mHandle;

    /**
     * Builds the handle image and the content container, then initialize assembles the layout.
     * header may be null, in which case each header step is skipped.
     */
    public SlidingDrawer(Context context, Header header) {
        super(context);
        mWindowManager.getDefaultDisplay().getSize(new Point());
        ScreenBasedYOffset = 0;
        _inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this._header = header;
        if (_header != null) {
            _header.setHeight(mHeaderHeight);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
            _header.setLayoutParams(layoutParams);
        }
        mHandle = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(mHandlerWidth, mHandlerHeight - mHandlerIconBottomPadding);
        mHandle.setLayoutParams(layoutParams);
        mHandle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Not clickable, so taps reach mTouchableHandlerPanel, which holds the listeners.
        mHandle.setClickable(false);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        // Out-of-range weights fall back to 0, which disables the size limit in onMeasure.
        if (mWeight > 1 || mWeight < 0) {
            mWeight = 0;
            Logger.logMessage(Logger.LogType.Warning, ": weight must be > 0 and <= 1");
        }

        initialize();
    }

    public void setOnSlidingDrawerListener(OnSlidingDrawerListener onPanelListener) {
        mOnSlidingDrawerListener = onPanelListener;
    }

    public View getHandle() {
        return mHandle;
    }

    /**
     * Height the visible search panel adds beyond the header, e.g. 55 scaled pixels minus the
     * title height when a header exists; 0 when the search panel is absent or hidden.
     */
    public int getHandlerHeight() {
        if (mSearchPanel != null && mSearchPanel.getVisibility() == VISIBLE)
            if (_header != null)
                return mSearchViewHeight - mHeaderHeight;
            else
                return mSearchViewHeight;
        return 0;
    }

    public View getContent() {
        return mContent;
    }

    public void addContentView(LinearLayout mainPanelView) {
        if (mContent != null)
            mContent.addView(mainPanelView);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Opens or closes on request and returns true only when a change was started: the drawer must
     * be READY and its open state must differ from open. Without animation the visibility is set
     * directly and postProcess runs at once; with animation the slide is posted. Exceptions from
     * the listener callbacks in postProcess pass to the caller.
     */
    public boolean setOpen(boolean open, boolean animate) throws Exception {
        boolean retValue = false;
        if (mState == State.READY && isOpen() ^ open) {
            if (initChange()) {
                mIsShrinking = !open;
                if (animate) {
                    // initChange has already set this state; dispatchDraw keeps the newly visible
                    // content drawn at its hidden position until the animation starts.
                    mState = State.ABOUT_TO_ANIMATE;
                    if (!mIsShrinking)
                        mContent.setVisibility(VISIBLE);
                    post(startAnimation);
                } else {
                    mContent.setVisibility(open ? View.VISIBLE : View.GONE);
                    mState = State.READY;
                    postProcess();
                }
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * Does nothing when the style is unchanged; Blue and any style without its own case share the
     * default branch. It recolours the backgrounds of mHandlerPanel and the corner views, so it
     * runs after createHandlerLayout in initialize.
     */
    public void setStyle(SlidingDrawerStyle drawerStyle) {
        if (_currentStyle == null || !_currentStyle.equals(drawerStyle)) {
            int color = 0;
            BackgroundStyle backgroundStyle = null;
            switch (drawerStyle) {
                case Yellow:
                    color = YellowHandlerColor;
                    mOpenedHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.rollup_yellow, null);
                    mClosedHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.rolldown_yellow, null);
                    backgroundStyle = BackgroundStyle.HeaderFiltered;
                    break;
                case Red:
                    color = RedHandlerColor;
                    mOpenedHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.rollup_red, null);
                    mClosedHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.rolldown_red, null);
                    backgroundStyle = BackgroundStyle.HeaderError;
                    break;
                default:
                    color = BlueHandlerColor;
                    mOpenedHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.rollup_blue, null);
                    mClosedHandle = ResourcesCompat.getDrawable(getResources(), R.drawable.rolldown_blue, null);
                    backgroundStyle = BackgroundStyle.HeaderDark;
                    break;
            }
            setHandlerPanelBackground(color);
            if (_header != null)
                _header.setStyle(backgroundStyle);
            // The handle icon follows the current open state, the opened image when open and the
            // closed image otherwise.
            if (isOpen())
                mHandle.setImageDrawable(mOpenedHandle);
            else
                mHandle.setImageDrawable(mClosedHandle);

            // Keeps the search panel's look in step with the drawer style.
            if (mSearchPanel != null)
                ((QuickSearchView) mSearchPanel).setBackgroundStyle(drawerStyle);

            _currentStyle = drawerStyle;
        }
    }

    /**
     * Content visibility is the open flag, so once initChange has shown the content for an opening
     * this already returns true.
     */
    public boolean isOpen() {
        return mContent.getVisibility() == VISIBLE;
    }

    /**
     * Assembles children and listeners at construction: orientation from mPosition, a READY state,
     * a gesture detector without long-press so a held press can still become a drag, content
     * starting hidden and the blue style.
     */
    private void initialize() {
        createHandlerRoundedCorners();

        mOrientation = mPosition == TOP || mPosition == BOTTOM ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        setOrientation(mOrientation);
        mState = State.READY;
        mGestureListener = new PanelOnGestureListener();
        mGestureDetector = new GestureDetector(mGestureListener);
        mGestureDetector.setIsLongpressEnabled(false);
        setBaselineAligned(false);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (mHandle == null) {
            throw new RuntimeException("Your Panel must have a mHandle child View");
        }
        if (mContent == null) {
            throw new RuntimeException("Your Panel must have a mContent child View");
        }
        // Existing children are removed first so the views are not added twice.
        removeView(mHandlerLayout);
        removeView(mContent);
        if (_header != null)
            removeView(_header);

        // For TOP/LEFT the tab is built here, creating mTouchableHandlerPanel used just below,
        // while the content and header become children; setHandlerVisibility adds the tab itself.
        if (mPosition == TOP || mPosition == LEFT) {
            mHandlerLayout = createHandlerLayout();
            addView(mContent);
            if (_header != null)
                addView(_header);
        } else {
            addView(mContent);
        }

        mTouchableHandlerPanel.setClickable(true);
        mTouchableHandlerPanel.setOnTouchListener(touchListener);
        mTouchableHandlerPanel.setOnClickListener(clickListener);
        if (_header != null) {
            _header.setClickable(true);
            _header.setOnTouchListener(touchListener);
            _header.setOnClickListener(clickListener);
        }
        mContent.setClickable(true);

        mContent.setVisibility(GONE);
        setStyle(SlidingDrawerStyle.Blue);
        mHandle.setImageDrawable(mClosedHandle);

    }

    /**
     * Builds the tab row: a right-aligned touchable panel holding a left corner, the rounded tab
     * with the handle image, and a right corner. Its right padding is one fifth of the screen size
     * across the bar, e.g. 216 px on a 1080 px wide portrait screen, keeping the tab away from the
     * right edge.
     */
    private LinearLayout createHandlerLayout() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.RIGHT);

        mTouchableHandlerPanel = new Panel(context);
        mTouchableHandlerPanel.setGravity(Gravity.RIGHT);
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        int width;
        if (this.getOrientation() == HORIZONTAL)
            width = size.y;
        else
            width = size.x;
        width = width / 5;
        mTouchableHandlerPanel.setPadding(mHandlerRightMargin, 0, width, 0);
        layout.addView(mTouchableHandlerPanel);

        mHandlerPanel = new Panel(context);
        mHandlerPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mHandlerPanel.addView(mHandle);
        mHandlerPanel.setPadding(8, 0, 8, mHandlerIconBottomPadding);
        mHandlerPanel.setGravity(Gravity.CENTER);


        ShapeDrawable mDrawable;
        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // bottom corners are visibly rounded, by 9 px.
        float[] outerRadii = new float[]{0.1f, 0.1f, 0.1f, 0.1f, 9, 9, 9, 9};
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        mDrawable = new ShapeDrawable(rr);

        mHandlerPanel.setBackgroundDrawable(mDrawable);
        mTouchableHandlerPanel.addView(mLeftHandleCorner);
        mTouchableHandlerPanel.addView(mHandlerPanel);
        mTouchableHandlerPanel.addView(mRightHandleCorner);
        return layout;
    }

    /**
     * Makes the two small concave fillets beside the tab. Each path is a circle with inverse fill,
     * so the area outside the circle is painted; the PathShape is r by r and scales to the 2r
     * square view. The left circle is centred at (0, r) and the right at (r, r), so they curve
     * toward opposite sides.
     */
    private void createHandlerRoundedCorners() {
        Context context = getContext();
        ShapeDrawable mDrawable;
        Path path = new Path();
        path.addCircle(0.0f, cornerRadius, (float) cornerRadius, Path.Direction.CCW);
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        PathShape rec = new PathShape(path, cornerRadius, cornerRadius);
        mDrawable = new ShapeDrawable(rec);

        mLeftHandleCorner = new View(context);
        mLeftHandleCorner.setLayoutParams(new LayoutParams(cornerRadius * 2, cornerRadius * 2));
        mLeftHandleCorner.setBackgroundDrawable(mDrawable);

        path = new Path();
        path.addCircle((float) cornerRadius, (float) cornerRadius, (float) cornerRadius, Path.Direction.CCW);
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        rec = new PathShape(path, cornerRadius, cornerRadius);
        mDrawable = new ShapeDrawable(rec);
        // setHandlerPanelBackground later repaints this shape with the style colour.
        mDrawable.getPaint().setColor(0xFF0000FF);
        mRightHandleCorner = new View(context);
        mRightHandleCorner.setLayoutParams(new LayoutParams(cornerRadius * 2, cornerRadius * 2));
        mRightHandleCorner.setBackgroundDrawable(mDrawable);
    }

    public void setHeaderText(String headerText) {
        if (_header != null)
            _header.setTextValue(headerText);
    }

    /**
     * The backgrounds are cast to ShapeDrawable, so this relies on createHandlerLayout and
     * createHandlerRoundedCorners having set them; invalidateSelf makes the new colour show.
     */
    private void setHandlerPanelBackground(int color) {
        ShapeDrawable tb = ((ShapeDrawable) mHandlerPanel.getBackground());
        tb.getPaint().setColor(color);
        tb.invalidateSelf();
        tb = ((ShapeDrawable) mLeftHandleCorner.getBackground());
        tb.getPaint().setColor(color);
        tb.invalidateSelf();
        tb = ((ShapeDrawable) mRightHandleCorner.getBackground());
        tb.getPaint().setColor(color);
        tb.invalidateSelf();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent != null && parent instanceof FrameLayout) {
            mBringToFront = true;
        }
    }

    /**
     * Only while open and attached: vertical drawers are capped at mWeight of the display height
     * (AT_MOST, e.g. 0.75 × 1920 = 1440 px), horizontal ones are forced to exactly mWeight of the
     * parent width. Otherwise it measures normally.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWeight > 0) {
            if (mContent.getVisibility() == VISIBLE) {
                View parent = ((View) this.getParent());
                if (parent != null) {
                    if (mOrientation == LinearLayout.VERTICAL) {
                        int lentgh = (int) (mWindowManager.getDefaultDisplay().getHeight() * mWeight);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(lentgh, MeasureSpec.AT_MOST);
                    } else {
                        int lentgh = (int) (parent.getWidth() * mWeight);
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(lentgh, MeasureSpec.EXACTLY);
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Caches the content size used by dragging and animation, then notifies mDimensionChanged
     * after each layout pass; its exceptions go to ExceptionHandler so layout is not interrupted.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mContentWidth = mContent.getWidth();
        mContentHeight = mContent.getHeight();

        if (mDimensionChanged != null) {
            try {
                mDimensionChanged.valueChanged();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Between initChange showing the content and the animation starting, children are shifted by
     * the full content size, negative for TOP/LEFT, so the content does not appear at its open
     * place early; during a drag or fling they are shifted by the track offset.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mState == State.ABOUT_TO_ANIMATE && !mIsShrinking) {
            // draw the content at its hidden position until the animation starts
            int dh = mOrientation == LinearLayout.VERTICAL ? mContentHeight : mContentWidth;
            if (mPosition == TOP || mPosition == LEFT)
                dh = -dh;
            if (mOrientation == LinearLayout.VERTICAL)
                canvas.translate(0, dh);
            else
                canvas.translate(dh, 0);
        }
        if (mState == State.TRACKING || mState == State.FLYING) {
            canvas.translate(mTrackX, mTrackY);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Clamps v into [min, max], e.g. -500 with -400..0 gives -400.
     */
    private float ensureRange(float v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    /**
     * Starts a change only from READY and returns whether it did. The direction comes from current
     * visibility; when opening, the listener is told first and the content is made visible so it
     * can be drawn at its hidden position and slid in.
     */
    public boolean initChange() {
        boolean retValue = false;
        if (mState == State.READY) {
            mState = State.ABOUT_TO_ANIMATE;
            mIsShrinking = (mContent.getVisibility() == VISIBLE);

            if (!mIsShrinking) {
                beforeProcess();
                mContent.setVisibility(VISIBLE);
            }
            retValue = true;
        }
        return retValue;
    }

    /**
     * Runs once a change has finished: sets the handle image for the end state and calls the
     * closed or opened callback. A closing drawer is raised again when its parent is a
     * FrameLayout. Listener exceptions pass to the caller.
     */
    private void postProcess() throws Exception {
        if (mIsShrinking && mClosedHandle != null)
            mHandle.setImageDrawable(mClosedHandle);
        else if (!mIsShrinking && mOpenedHandle != null)
            mHandle.setImageDrawable(mOpenedHandle);


        if (mOnSlidingDrawerListener != null) {
            if (mIsShrinking) {
                if (mBringToFront) {
                    bringToFront();
                }
                mOnSlidingDrawerListener.onSlidingDrawerClosed(SlidingDrawer.this);
            } else {
                mOnSlidingDrawerListener.onSlidingDrawerOpened(this);
            }
        }
    }

    /**
     * Notifies only openings; with the calls from initChange, the touch path and onAnimationStart,
     * a listener can receive it more than once for one opening.
     */
    private void beforeProcess() {
        if (mOnSlidingDrawerListener != null && !mIsShrinking) {
            mOnSlidingDrawerListener.onSlidingDrawerBeforeOpen(this);
        }
    }

    /**
     * Rebuilds the children from scratch. VISIBLE re-adds the content, header and tab for TOP/LEFT
     * and hooks the header's listeners; any other value re-adds only the header and detaches its
     * listeners, so the header no longer toggles the drawer and the content and search panel are
     * no longer children.
     */
    public void setHandlerVisibility(int visibility) {
        this.removeAllViews();

        if (visibility == View.VISIBLE) {
            if (mPosition == TOP || mPosition == LEFT) {
                if (mHandlerLayout == null)
                    mHandlerLayout = createHandlerLayout();
                addView(mContent);
                if (_header != null)
                    addView(_header);
                addView(mHandlerLayout);
            } else {
                addView(mHandle);
                addView(mContent);
            }
        } else if (_header != null)
            addView(_header);

        mHandle.setVisibility(visibility);
        if (mHandlerLayout != null)
            mHandlerLayout.setVisibility(visibility);
        if (mTouchableHandlerPanel != null)
            mTouchableHandlerPanel.setVisibility(visibility);

        boolean enabled = visibility == View.VISIBLE;
        if (_header != null) {
            _header.showFilterLayout(enabled);
            _header.setClickable(enabled);
            _header.setOnTouchListener(enabled ? touchListener : null);
            _header.setOnClickListener(enabled ? clickListener : null);
        }
    }

    public boolean isHandlerVisible() {
        return mHandle.getVisibility() == VISIBLE;
    }

    public void setHeaderValue(Integer indexOf) throws Exception {
        if (_header != null)
            _header.setHeaderValue(indexOf);
    }

    public void setHeaderIconVisible(boolean visible) {
        if (_header != null)
            _header.showInfoIcon(visible);
    }

    /**
     * Replaces any earlier search panel, adds the new one hidden and styles it with the current
     * style; it must be a QuickSearchView because of the cast.
     */
    public void setSearchPanelView(LinearLayout panelView) {
        if (mSearchPanel != null)
            removeView(mSearchPanel);
        mSearchPanel = panelView;
        if (mSearchPanel != null) {
            addView(mSearchPanel);
            mSearchPanel.setVisibility(GONE);
            ((QuickSearchView) mSearchPanel).setBackgroundStyle(_currentStyle);
        }
    }

    /**
     * Closes the drawer at once without animation, then shows the search panel in place of the tab
     * or the reverse. While the search panel is shown the header stops reacting to touch; hiding
     * it also dismisses the soft keyboard. The handler layout and a search panel must already
     * exist.
     */
    public void setSearchPanelVisibility(int visibility) throws Exception {

        if (mContent.getVisibility() == VISIBLE) {
            setOpen(false, false);
        }

        mHandlerLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        mHandle.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (_header != null) {
            _header.setClickable(visibility != View.VISIBLE);
            _header.setOnTouchListener(visibility == View.VISIBLE ? null : touchListener);
        }

        mSearchPanel.setVisibility(visibility);

        if (visibility == View.GONE)
            _inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);

    }

    public void setDimensionChanged(OnValueChanged onValueChanged) {
        mDimensionChanged = onValueChanged;
    }

    /**
     * Detaches the search panel view; the field keeps its reference.
     */
    public void clear() {
        if (mSearchPanel != null)
            removeView(mSearchPanel);
    }

    /**
     * READY allows a new change; initChange moves to ABOUT_TO_ANIMATE, a drag to TRACKING, a fling
     * to FLYING, the animation start to ANIMATING, and the animation end or an immediate finish
     * back to READY.
     */
    private enum State {
        ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING,
    }

    /**
     * Callbacks from postProcess and beforeProcess; the opened and closed ones may throw, which
     * setOpen passes on and the animation path hands to ExceptionHandler.
     */
    public interface OnSlidingDrawerListener {
        void onSlidingDrawerOpened(SlidingDrawer panel) throws Exception;

        void onSlidingDrawerClosed(SlidingDrawer panel) throws Exception;

        void onSlidingDrawerBeforeOpen(SlidingDrawer slidingDrawer);
    }

    /**
     * Turns detector callbacks into drawer state: scrollX and scrollY hold the running drag
     * offset, seeded by touchListener through setScroll and moved by each onScroll.
     */
    class PanelOnGestureListener implements GestureDetector.OnGestureListener {
        float scrollX;
        float scrollY;

        public void setScroll(int scrollx, int scrollY) {
            scrollX = scrollx;
            this.scrollY = scrollY;
        }

        /**
         * Each press attempts a change, so the content is already visible when a drag begins;
         * returning true lets the detector deliver the later scroll and fling events.
         */
        public boolean onDown(MotionEvent e) {
            scrollX = scrollY = 0;
            initChange();
            return true;
        }

        /**
         * Returning true keeps touchListener from posting the animation again on the up event.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mState = State.FLYING;
            mVelocity = mOrientation == LinearLayout.VERTICAL ? velocityY : velocityX;
            beforeProcess();
            post(startAnimation);
            return true;
        }

        public void onLongPress(MotionEvent e) {
        }

        /**
         * Accumulates the drag and clamps it to the travel range, e.g. TOP in [-contentHeight,
         * ScreenBasedYOffset]; it redraws only when the clamped offset changes.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mState = State.TRACKING;
            float trackX = 0, trackY = 0;
            if (mOrientation == LinearLayout.VERTICAL) {
                scrollY -= distanceY;
                trackY = mPosition == TOP ? ensureRange(scrollY, -mContentHeight, ScreenBasedYOffset) : ensureRange(scrollY, 0, mContentHeight);

            } else {
                scrollX -= distanceX;
                trackX = mPosition == LEFT ? ensureRange(scrollX, -mContentWidth, 0) : ensureRange(scrollX, 0, mContentWidth);

            }

            if (trackX != mTrackX || trackY != mTrackY) {
                mTrackX = trackX;
                mTrackY = trackY;
                invalidate();
            }
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        /**
         * Returning false lets a tap's up event fall through to the snap in touchListener.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

}
