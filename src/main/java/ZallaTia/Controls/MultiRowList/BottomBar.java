/*
 * Bottom bar for the multi-row list: a vertical layout with a divider on top of a horizontal
 * content row that callers fill through addContentView. hasVisibleChildren searches that row
 * recursively so callers can decide whether to show the bar, and the background color comes from
 * BottomBarStyle.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.CustomColor;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

	protected static final int FirstLineHeight = 1;
	protected static final int SecondLineHeight = 2;
	
	protected static final int BottomBarContentHeight = DisplayMeasure.getInstance().scalePixelLength(45);
	
	protected static final int ButtonsWidth = DisplayMeasure.getInstance().scalePixelLength(43);
		
	/**
	 * Scaled content height plus 1 + 2 pixels of lines, which equals the 3-pixel divider height
	 * set in initialize.
	 */
	public static final int BottomBarHeight = DisplayMeasure.getInstance().scalePixelLength(45) + FirstLineHeight + SecondLineHeight; 
	
	protected final LinearLayout _content;
	protected final VerticalSpacer _topDivider;
	
	private final BottomBarStyle _bottomBarStyle;
	
	public BottomBar(Context context, DividerStyle verticalSpacerStyle, BottomBarStyle bottomBarStyle) {
		super(context);
		_content = new LinearLayout(context);
		_topDivider = new VerticalSpacer(context, verticalSpacerStyle);
		_bottomBarStyle = bottomBarStyle;
		initialize();
	}
	
	/**
	 * Children go into the inner content row, not into the bar itself, so the divider always stays
	 * first.
	 */
	public void addContentView(View child) {
		_content.addView(child);
	}
	
	public void cleanContentView() {
		_content.removeAllViews();
	}
	
	public int getContentViewChildCount() {
		return _content.getChildCount();
	}

	public int getStandardHeight() {
		return BottomBarHeight;
	}
	
	public boolean hasVisibleChildren() {
		return hasVisibleChildren(_content);
	}
	
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}
	
	public void setVisible(boolean visible) {
		if(visible) {
			setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a hidden bar takes no layout space.
			setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	/**
	 * Stops at the first hit; an IControl counts if it reports visible, a non-GONE ViewGroup is
	 * searched recursively, and any other plain view is ignored whatever its visibility.
	 */
	private boolean hasVisibleChildren(ViewGroup viewGroup) {
		boolean hasVisibleItem = false;
		int itemCount = viewGroup.getChildCount();
		for(int i = 0; !hasVisibleItem && i < itemCount; i++) {
			View view = viewGroup.getChildAt(i);
			if(view instanceof IControl && ((IControl)view).isVisible()) {
				hasVisibleItem = true;
			}
			else {
				// An IControl that is hidden but is also a ViewGroup reaches this branch and may
				// still count through its children.
				if(view instanceof ViewGroup && view.getVisibility() != View.GONE) {
					hasVisibleItem |= hasVisibleChildren((ViewGroup) view);
				}
			}
		}
		return hasVisibleItem;
	}

	private void initialize() {
		// Uses super so the bar's own parameters are set directly at construction.
		super.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
		
		_content.setOrientation(HORIZONTAL);
		_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BottomBarContentHeight));
		
		_topDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3));
		
		super.addView(_topDivider);
		super.addView(_content);
		
		setBackground();
	}
	
	private void setBackground() {
		// Switching on a null style throws NullPointerException.
		switch(_bottomBarStyle) {
		case ImageReview:
			setBackgroundColor(CustomColor.BottomBarImageReviewColor);
			break;
			
		case FreePaint:
			setBackgroundColor(CustomColor.WarningBottomBarBackground);
			break;
		}
	}
}
