/*
 * Shows the detail screen for one Target. onCreate takes the Target handed over through the
 * application's container data under the TargetDetail window key, builds the view tree in code,
 * then fills it. The header holds two circular progress bars beside a name label and a two-line
 * value summary. Below the header is a scrollable attribute list loaded from the
 * DataTargetCardDetail repository. fillData animates the bars one after the other on background
 * threads, posting each step back through a Handler to the UI thread, and createView must run
 * first because fillData writes to the labels and bars it creates.
 */
package pl.zallatia.android.wapromobile.activity.target;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ProgressBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class TargetDetailActivity extends BaseActivity {	
	/**
	 * Milliseconds slept between one-percent steps of the progress animation, so a bar filling to
	 * 40 takes about 41 × 15 = 615 ms.
	 */
	public static final int PROGRESS_BAR_DELAY = 15;
	public final static int TitleColor = Color.rgb(0, 0, 0);
	
	public final static int DescriptionColor = Color.rgb(102, 102, 102);

	public final static float TitleSize = 14.7f;
	public final static float DescriptionSize = 12;
	/**
	 * Fixed line count of the description label, so the header keeps the same height whether the
	 * value text is short or long.
	 */
	public final static int DescriptionLines = 2;	
	private final static int BackgroundYellowColor = Color.rgb(255, 247, 222);
	
	/**
	 * Target shown on this screen; it stays null when no container data was passed, and in that
	 * case no view is built.
	 */
	private Target _target = null;
	private Label nameLabel;
	private Label descriptionLabel;
	/**
	 * Bar driven by the target's current time percentage; it is animated first.
	 */
	private ProgressBar progressBarRealisedInTime;
	/**
	 * Bar driven by the current value percentage; it is hidden when that equals the time
	 * percentage, and then it is never animated.
	 */
	private ProgressBar progressBarRealised;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowTitle(getResources().getString(R.string.targetDetails));
		setDisplayHomeAsUpEnabled(true);		
		// Any failure while reading the data or building the screen goes to ExceptionHandler and
		// does not end the activity; with no container data the content view is never set.
		try {			
			WaproMobileApplication application = (WaproMobileApplication)getApplication();
			EntityData entityData = (EntityData)application.getContainerData(WindowType.TargetDetail.getValue());
			if(entityData != null) {
				// Only the first element stored under the Target entity type is shown.
				_target = (Target)entityData.getFirstElement(new Entity(EntityType.Target.getValue()));
				createView();
				fillData();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	private void updateRealisedInTimeStatus(int number) {		
		progressBarRealisedInTime.setProgress(number);
	}
	
	private void updateRealisedStatus(int number) {		
		progressBarRealised.setProgress(number);		
	}

	/**
	 * Writes the target into the header labels and the attribute list, then starts the animation;
	 * it relies on createView having created nameLabel, descriptionLabel and both bars.
	 */
	private void fillData() throws Exception {
		if (_target != null) {
			nameLabel.setText(_target.getName());
			descriptionLabel.setText(_target
					.getTargetValueAndCurrentValueString());
		} else {
			nameLabel.setText("");
			descriptionLabel.setText("");
		}		
		
		// This list sits inside the customer_card_detail_page layout that addScrollDetailsList
		// inflated, so findViewById can reach it only after createView has called setContentView.
		AttributeList additionalInformationList = (AttributeList)findViewById(R.id.customerDetailInformationList);
		
		if (additionalInformationList != null)
		{
			// The list gets the target wrapped in a fresh EntityData under the Target entity type
			// as its selection input.
			EntityData selectedData = new EntityData();
			selectedData.addEntityElement(new Entity(EntityType.Target.getValue()), this._target);
			
			additionalInformationList.showHeader(false);
			additionalInformationList.fillList(new RepositoryIdentity(RepositoryType.DataTargetCardDetail.getValue()), 1, selectedData, true);
		}
		
		// Animates the value bar; it is started only from the first animation's final UI step, so
		// the two bars fill one after another.
		final Thread secondProgressBarLoading = new Thread(new Runnable(){
			// Percentages arrive as fractions and are scaled to whole steps: 0.427 × 100 = 42.7,
			// which intValue truncates to 42.
			int big = _target.getCurrentValueInPercent().multiply(new BigDecimal(100)).intValue();
			// The Handler is created when fillData builds this Runnable on the UI thread, so it
			// binds to the main looper and every posted update runs where the bar may be touched.
			private Handler handler = new Handler();
			int pStatus = 0;
			@Override
			public void run() {
				// Steps run from 0 through big inclusive, with one UI post and one sleep each; a
				// negative big skips the loop, and only the final post below sets the bar.
				while (pStatus <= big) {
					final int progress = pStatus;
					handler.post(new Runnable() {
						public void run() {
							updateRealisedStatus(progress);
						}
					});
					// An interrupt only prints its stack trace; the loop keeps counting.
					try {
						Thread.sleep(PROGRESS_BAR_DELAY);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pStatus++;
				}
				// Posts the end value once more after the loop, so the bar finishes exactly at
				// big.
				handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	updateRealisedStatus(big);
		            }
		        });
			}
		});
		
		// Animates the time bar with the same stepping, then hands over to the value bar.
		final Thread firstProgressBarLoading = new Thread(new Runnable(){
				private Handler handler = new Handler();
				int big = _target.getCurrentTimeInPercent().multiply(new BigDecimal(100)).intValue();
				int pStatus = 0;

				public void run() {					
					while (pStatus <= big) {
						final int progress = pStatus;
						handler.post(new Runnable() {
							public void run() {
								updateRealisedInTimeStatus(progress);
							}
						});
						try {
							Thread.sleep(PROGRESS_BAR_DELAY);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pStatus++;
					}					
					// The second thread is started inside this posted Runnable, so it begins only
					// after the time bar shows its final value; when the value bar is hidden
					// because both percentages match, it is never started.
					final Runnable r = new Runnable() {
			            @Override
			            public void run() {
			            	updateRealisedInTimeStatus(big);
			            	if(progressBarRealised.isVisible())
			            		secondProgressBarLoading.start();
			            }
			        };
			        handler.post(r);		
		}});
		
		// t runs firstProgressBarLoading's run method, which calls the anonymous Runnable, so the
		// time animation executes on t; firstProgressBarLoading itself is never started.
		Thread t = new Thread(firstProgressBarLoading);
		
		t.start();
	}
	
	/**
	 * Builds the screen top to bottom, with the header panel first and the scrolling details below
	 * it, and installs the result as the content view.
	 */
	private void createView() {
		LinearLayout mainLayout = createContentLayout();
		createMainPanel(mainLayout);
		addScrollDetailsList(mainLayout);
		setContentView(mainLayout);
	}
	
	private void addScrollDetailsList(LinearLayout mainLayout){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so its layout params are set here before it is added to
		// mainLayout.
		ScrollView tempLayout = (ScrollView)inflater.inflate(R.layout.customer_card_detail_page, null);
		tempLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mainLayout.addView(tempLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	private LinearLayout createContentLayout() {		
		LinearLayout mainLayout;
		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return mainLayout;
	}

	private void createMainPanel(LinearLayout layout) {		
		Panel mainPanel = new Panel(this);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainPanel.setBackgroundColor(Color.WHITE);		

		Panel titleMainPanel = new Panel(this);		
		initializeTitleMainPanel(titleMainPanel);

		Panel titleTilePanel = new Panel(this);		
		initializeTitleTile(titleTilePanel);		
		
		progressBarRealisedInTime = new ProgressBar(this, ProgressBar.ProgressBarType.Circle);
		progressBarRealised = new ProgressBar(this, ProgressBar.ProgressBarType.Circle);
		
		// BigDecimal.equals also compares scale, so 0.5 and 0.50 count as different and the second
		// bar stays visible; with a null _target the bar is shown.
		if(_target != null && _target.getCurrentValueInPercent().equals(_target.getCurrentTimeInPercent()))
			progressBarRealised.setVisibility(View.GONE);
		else
			progressBarRealised.setVisibility(View.VISIBLE);
		
		// The order of addView calls fixes the horizontal order: time bar, value bar, then the
		// text tile.
		titleMainPanel.addView(progressBarRealisedInTime);
		titleMainPanel.addView(progressBarRealised);
		titleMainPanel.addView(titleTilePanel);
		mainPanel.addView(titleMainPanel);
		layout.addView(mainPanel);
	}	
	
	private void initializeTitleMainPanel(Panel panel) {
		panel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));		
		panel.setOrientation(LinearLayout.HORIZONTAL);
		// Adds 7 density-scaled pixels above and below the header, and the panel centres its
		// children vertically.
		panel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(7), 0, DisplayMeasure.getInstance().scalePixelLength(7));
		panel.setGravity(Gravity.CENTER_VERTICAL);		
	}	
	
	/**
	 * Sets the drawable and adds 8 scaled pixels of padding on the left and right.
	 */
	private void initializeTitleImage(ImageView image, int drawableResourceId) {
		image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
		image.setImageResource(drawableResourceId);
		
		image.setPadding(DisplayMeasure.getInstance().scalePixelLength(8), 0, DisplayMeasure.getInstance().scalePixelLength(8), 0);
	}
	
	private void initializeTitleTile(Panel tile) {		
		// Weight 1 lets the text tile take the width left over after the two progress bars.
		tile.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		tile.setOrientation(LinearLayout.VERTICAL);
		tile.setGravity(Gravity.CENTER_VERTICAL);		
		// This left padding of 30 is in raw pixels and is not scaled through DisplayMeasure like
		// the other paddings.
		tile.setPadding(30, 0,0, 0);
		
	    nameLabel = new Label(this);
	    nameLabel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));	    
	    nameLabel.setTextColor(TitleColor);	    
	    nameLabel.setTypeface(Typeface.BOLD);
	    nameLabel.setTextSize(TitleSize);
	    // Keeps the name to one line and cuts it with an ellipsis at the end.
	    nameLabel.setSingleLine();
	    nameLabel.setEllipsize(TextUtils.TruncateAt.END);	    
	    
		descriptionLabel = new Label(this);
		descriptionLabel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    descriptionLabel.setTextColor(DescriptionColor);	    
	    descriptionLabel.setTextSize(DescriptionSize);	
	    descriptionLabel.setLines(DescriptionLines);
	    
		tile.addView(nameLabel);
		tile.addView(descriptionLabel);
	}		
}
