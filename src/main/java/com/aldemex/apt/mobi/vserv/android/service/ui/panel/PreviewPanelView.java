/*
 * Builds a scrolling detail panel entirely in code: a title bar with an icon, an info table, a
 * description capped at five lines with a toggle, a two-slot thumbnail strip, a vendor row, a
 * result grid that starts hidden behind a spinner, and a footer with three tagged controls. A
 * full-screen overlay gallery is stacked over the whole panel inside this RelativeLayout and
 * starts hidden. Picking a thumbnail calls onSelected, which shows the overlay at that position;
 * clicking an overlay item or calling hideOverlay hides it again. Clicks on the footer controls
 * and the vendor badge go to the listener from setPanelClickListener, and result grid item clicks
 * go to the one from setItemClickListener; clicks made before these are set are dropped. Callers
 * fill the panel through the setters after construction.
 */
package com.aldemex.apt.mobi.vserv.android.service.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldemex.apt.mobi.vserv.android.service.home.ItemAdapter;
import com.aldemex.apt.mobi.vserv.android.service.ui.util.Constants;
import com.aldemex.apt.mobi.vserv.android.service.ui.util.DisplayUtil;
import com.aldemex.apt.mobi.vserv.android.service.ui.util.ImageResources;

import java.util.ArrayList;
import java.util.List;

public class PreviewPanelView extends RelativeLayout 
implements	View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener {

    /**
     * Shows at most the first two preview images and reports a picked thumbnail to onSelected
     * through the listener registered in the constructor.
     */
    private ThumbnailStrip thumbnailStrip;
    protected Context context;
    private LinearLayout root;
    private ImageView iconView;
    private TextView titleView;
    private TextView nameView;
    private TextView authorView;
    private TextView dateView;
    private TextView sizeView;
    private FrameLayout progressContainer;
    private TextView buttonLabel;
    private ImageView buttonIcon;
    private MeasuredGridView resultGrid;

    /**
     * Package-visible, like overlayGallery, so OverlayItemClickListener can set its selection to
     * the overlay item that was clicked.
     */
    DotGallery thumbnailGallery;
    /**
     * Package-visible, like moreButton and descriptionCollapsed; clicks on this text and on
     * moreButton go to the same innerClickListener.
     */
    TextView descriptionView;
    ImageView moreButton;
    /**
     * Receives every click that onClick forwards from the tagged controls; null until
     * setPanelClickListener is called.
     */
    private View.OnClickListener externalClickListener;
    /**
     * Replaced by a new ItemAdapter on each setResultList call.
     */
    private ItemAdapter resultAdapter;
    /**
     * Holds every preview image in list order and covers the whole panel when visible; GONE until
     * onSelected shows it.
     */
    DotGallery overlayGallery;

    /**
     * Starts true, matching the five-line limit that the constructor puts on descriptionView.
     */
    boolean descriptionCollapsed = true;
    /**
     * Field initializers run before the constructor body, so this single instance, built with this
     * panel, already exists when the constructor attaches it to both moreButton and
     * descriptionView.
     */
    private View.OnClickListener innerClickListener = new ToggleListener(this);
	/**
	 * Target for result grid item clicks forwarded by onItemClick; null until setItemClickListener
	 * is called.
	 */
	private AdapterView.OnItemClickListener itemClickListener = null;

    public PreviewPanelView(Context context) {
        super(context);
        this.context = context;
        // Any exception thrown while building the tree below is caught and dropped, so the panel
        // keeps whatever views were added before it.
        try
        {
                root = new LinearLayout(context);
                root.setId(0);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(Color.WHITE);
                // root fills this RelativeLayout; overlayGallery is later added as a sibling on
                // top of it.
                addView(root, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            /***********Header**************/

            // Only parsed; the title bar itself uses a fixed gradient
            Color.parseColor(Constants.TITLE_BAR_COLOR);
            LinearLayout titleBar = new LinearLayout(context);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            // All three gradient stops are the same colour, so the bar is painted flat.
            titleBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF31C7CE,0xFF31C7CE,0xFF31C7CE}));
            root.addView(titleBar, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            // A one-pixel-high LinearLayout with a background colour acts as a horizontal rule;
            // every divider below follows this pattern.
            LinearLayout divider = new LinearLayout(context);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            dividerParams.gravity = Gravity.CENTER_VERTICAL;
            divider.setBackgroundColor(0xFFB9BCBD);
            root.addView(divider, dividerParams);   
            
            iconView = new ImageView(context);
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            iconParams.setMargins(DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5),
                    DisplayUtil.dipToPx(context, 3), DisplayUtil.dipToPx(context, 5));
            titleBar.addView(iconView, iconParams);
            
            titleView = new TextView(context);
            titleView.setText("");
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            // These paddings are raw pixels, unlike the dip-converted padding on the other text
            // views.
            titleView.setPadding(15, 5, 5, 5);
            titleBar.addView(titleView);
            
            /*******************Content**********/
            ScrollView scrollViewParent = new ScrollView(context);
            // Weight 1 on a WRAP_CONTENT height lets the scroll area take all height left in root,
            // which keeps the footer added afterwards pinned at the bottom.
            root.addView(scrollViewParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            
            LinearLayout scrollViewChild = new LinearLayout(context);
            scrollViewChild.setOrientation(LinearLayout.VERTICAL);
            scrollViewChild.setPadding(DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 10),
                    DisplayUtil.dipToPx(context, 8), DisplayUtil.dipToPx(context, 6));
            scrollViewParent.addView(scrollViewChild, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            
            /**********infoLayout***************/
            
            LinearLayout infoParent = new LinearLayout(context);
            scrollViewChild.addView(infoParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoParent.addView(infoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            
            // row1 holds name and author and row2 holds date and size, two cells per row.
            TableLayout table = new TableLayout(context);
            TableRow row0 = new TableRow(context);
            TableRow row1 = new TableRow(context);
            TableRow row2 = new TableRow(context);
            table.addView(row0);
            table.addView(row1);
            table.addView(row2);
            infoLayout.addView(table);
            
            nameView = new TextView(context);
            // The label plus a full-width colon is the placeholder until setName rewrites the
            // cell.
            nameView.setText(Constants.NAME_LABEL+"：");
            nameView.setTextSize(15);
            nameView.setPadding(DisplayUtil.dipToPx(context, 10), 0, 0, 0);
            nameView.setTextColor(0xFF747778);
            nameView.setSingleLine();
            // Single line with an end ellipsis, so a long value is cut off rather than wrapping
            // inside its table cell.
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            row1.addView(nameView);
            
            authorView = new TextView(context);
            authorView.setText(Constants.AUTHOR_LABEL+"：");
            authorView.setTextSize(15);
            authorView.setPadding(DisplayUtil.dipToPx(context, 10), 0, 0, 0);
            authorView.setTextColor(0xFF747778);
            authorView.setSingleLine();
            authorView.setEllipsize(TextUtils.TruncateAt.END);
            row1.addView(authorView);
            

            dateView = new TextView(context);
            dateView.setText(Constants.DATE_LABEL+"：");
            dateView.setTextSize(15);
            dateView.setPadding(DisplayUtil.dipToPx(context, 10), 0, 0, 0);
            dateView.setTextColor(0xFF747778);
            dateView.setSingleLine();
            dateView.setEllipsize(TextUtils.TruncateAt.END);
            row2.addView(dateView);
            
            sizeView = new TextView(context);
            sizeView.setText(Constants.SIZE_LABEL+"：");
            sizeView.setTextSize(15);
            sizeView.setPadding(DisplayUtil.dipToPx(context, 10), 0, 0, 0);
            sizeView.setTextColor(0xFF747778);
            sizeView.setSingleLine();
            sizeView.setEllipsize(TextUtils.TruncateAt.END);
            row2.addView(sizeView);
            
            
            /**********Description***************/
            
            LinearLayout descParent = new LinearLayout(context);
            descParent.setOrientation(LinearLayout.VERTICAL);
            scrollViewChild.addView(descParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            
            LinearLayout descLayout = new LinearLayout(context);
            LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            descLp.topMargin = descLp.bottomMargin = DisplayUtil.dipToPx(context, 2);
            descParent.addView(descLayout, descLp);
            
            TextView descHeading = new TextView(context);
            descHeading.setText(Constants.DESCRIPTION_LABEL+" ");
            descHeading.setTextColor(0xFF747778);
            descHeading.setPadding(DisplayUtil.dipToPx(context, 10), 0, 0, 0);
            descLayout.addView(descHeading);
            
            LinearLayout descDivider = new LinearLayout(context);
            LinearLayout.LayoutParams descDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            descDividerParams.gravity = Gravity.CENTER_VERTICAL;
            descDividerParams.leftMargin = descDividerParams.rightMargin = DisplayUtil.dipToPx(context, 8);
            descDivider.setBackgroundColor(0xFFB9BCBD);
            // descLayout is horizontal by default, so this rule fills the width to the right of
            // the heading.
            descLayout.addView(descDivider, descDividerParams);   
            
            descriptionView = new TextView(context);
            // The five-line cap is the collapsed state that descriptionCollapsed starts in.
            descriptionView.setMaxLines(5);
            descriptionView.setText("");
            descriptionView.setTextSize(16);
            descriptionView.setTextColor(Color.BLACK);
            descriptionView.setPadding(DisplayUtil.dipToPx(context, 10), 0, DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5));
            // Extra spacing between lines is converted from dip; a multiplier of 1 keeps the
            // normal line height.
            descriptionView.setLineSpacing(DisplayUtil.dipToPx(context, 5), 1);
            descParent.addView(descriptionView);

            moreButton = new ImageView(context);
            moreButton.setImageDrawable(ImageResources.getDrawable(context, 1));
            LinearLayout.LayoutParams moreLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            moreLp.rightMargin = DisplayUtil.dipToPx(context, 10);
            moreLp.gravity = Gravity.RIGHT;
            // Right gravity places the toggle image at the right edge below the description text.
            descParent.addView(moreButton, moreLp);
            // The image and the text share one listener, so tapping either one acts on the
            // description.
            moreButton.setOnClickListener(innerClickListener);
            descriptionView.setOnClickListener(innerClickListener);
            
            
            /********************Preview images***********************/

            LinearLayout imageScrollParentLayout = new LinearLayout(context);
            scrollViewChild.addView(imageScrollParentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // OverlayItemClickListener keeps this gallery in step with the overlay by setting its
            // selection to the position of the overlay item clicked.
            thumbnailGallery = new DotGallery(context);
            thumbnailGallery.setBackgroundColor(Color.rgb(236, 236, 236));
            thumbnailGallery.setUnselectedAlpha(1.1f);
            thumbnailGallery.setPadding(0, 20, 0, 40);
            thumbnailGallery.setSpacing(10);
            thumbnailGallery.setFadingEdgeLength(0);

            // Both dot bitmaps are shared by thumbnailGallery and overlayGallery.
            Bitmap normalDot = ImageResources.getBitmap(context, 11);
            Bitmap selectedDot = ImageResources.getBitmap(context, 12);
            if (normalDot != null) {
                // Tagging the bitmap as high density makes drawing on another screen density scale
                // it by that density's ratio to the high one.
                normalDot.setDensity(DisplayMetrics.DENSITY_HIGH);
            }
            if (selectedDot != null) {
                selectedDot.setDensity(DisplayMetrics.DENSITY_HIGH);
            }
            // Dots are set on this gallery only when both bitmaps have loaded.
            if (normalDot != null && selectedDot != null) {
                thumbnailGallery.setDots(normalDot, selectedDot);
            }
            // These params are built but never applied; the gallery is not added to the layout
            LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            galleryParams.topMargin = DisplayUtil.dipToPx(context, 10);

            /********************Thumbnail strip*************/
            
            thumbnailStrip = new ThumbnailStrip ( context );
            LinearLayout.LayoutParams thumbnailStripParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            thumbnailStripParams.topMargin = DisplayUtil.dipToPx(context, 4);
            imageScrollParentLayout.addView(thumbnailStrip,thumbnailStripParams);
            // With this panel as the strip's SelectionListener, a picked thumbnail reaches
            // onSelected, which opens the overlay at that position.
            thumbnailStrip.setSelectionListener(this);
            
            /*********Button and results**********/
            
            LinearLayout resultsDivider = new LinearLayout(context);
            LinearLayout.LayoutParams resultsDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            resultsDividerParams.gravity = Gravity.CENTER_VERTICAL;
            resultsDividerParams.topMargin = DisplayUtil.dipToPx(context, 10);
            resultsDivider.setBackgroundColor(0xFFB9BCBD);
            scrollViewChild.addView(resultsDivider, resultsDividerParams);   
            
            LinearLayout resultsLayout = new LinearLayout(context);
            resultsLayout.setOrientation(LinearLayout.VERTICAL);
            scrollViewChild.addView(resultsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            
            FrameLayout middleBlock = new FrameLayout(context);
            LinearLayout.LayoutParams vendorRowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            vendorRowParams.topMargin = vendorRowParams.bottomMargin = DisplayUtil.dipToPx(context, 2);
            resultsLayout.addView(middleBlock, vendorRowParams);
            
            TextView vendorHeading = new TextView(context);
            vendorHeading.setText(Constants.VENDOR_LABEL+"：");
            vendorHeading.setTextColor(Color.BLACK);
            vendorHeading.setTextSize(16);
            FrameLayout.LayoutParams vendorParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            vendorParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            middleBlock.addView(vendorHeading, vendorParams);
            
            ImageView vendorBadge = new ImageView(context);
            StateListDrawable vendorBadgeBackground = new StateListDrawable();
            // Pressed is added before enabled because a StateListDrawable uses the first matching
            // entry and a pressed view is also enabled; in the reverse order the pressed image
            // would never show.
            vendorBadgeBackground.addState(new int[] { android.R.attr.state_pressed }, ImageResources.getDrawable(context, 7));
            vendorBadgeBackground.addState(new int[] { android.R.attr.state_enabled }, ImageResources.getDrawable(context, 6));
            vendorBadge.setBackgroundDrawable(vendorBadgeBackground);
            vendorParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            vendorParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            vendorParams.rightMargin = DisplayUtil.dipToPx(context, 8);
            // The Integer tags (1 confirm area, 2 infoButton, 3 shareButton, 4 vendor badge) are the
            // only way the shared onClick forwarding lets the external listener tell these views
            // apart.
            vendorBadge.setTag(Integer.valueOf(4));
            // onClick passes the click unchanged to externalClickListener, which can read the
            // Integer tag.
            vendorBadge.setOnClickListener(this);
            middleBlock.addView(vendorBadge, vendorParams);
            
            LinearLayout vendorDivider = new LinearLayout(context);
            LinearLayout.LayoutParams vendorDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            vendorDividerParams.gravity = Gravity.CENTER_VERTICAL;
            vendorDivider.setBackgroundColor(0xFFB9BCBD);
            resultsLayout.addView(vendorDivider, vendorDividerParams);
            
            FrameLayout availableBlock = new FrameLayout(context);
            resultsLayout.addView(availableBlock, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            
            resultGrid = new MeasuredGridView(context);
            // The third argument is a gravity, which the CENTER_VERTICAL set on the next line
            // replaces.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT,  1 );
            lp.gravity = Gravity.CENTER_VERTICAL;
            // Two columns; a horizontal spacing of -1 makes neighbouring columns overlap by one
            // pixel.
            resultGrid.setNumColumns( 2 );
            resultGrid.setVerticalSpacing( 0 );
            resultGrid.setHorizontalSpacing( -1 );
            
            // Item clicks reach this panel's onItemClick, which passes them to itemClickListener.
            resultGrid.setOnItemClickListener( this );
            // The grid starts hidden and the spinner visible; setResultList or showResults swaps
            // them, and showProgress swaps them back.
            resultGrid.setVisibility(View.GONE);
            availableBlock.addView(resultGrid, lp);
            // The spinner shares availableBlock, a FrameLayout, with the grid, so the two take the
            // same space and only visibility decides which one shows.
            progressContainer = new FrameLayout(context);
            availableBlock.addView(progressContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ProgressBar progressBar = new ProgressBar(context);
            lp = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            progressContainer.addView(progressBar, lp);
            progressContainer.setVisibility(View.VISIBLE);

            /********************Footer*****************/

            LinearLayout footerDivider = new LinearLayout(context);
            LinearLayout.LayoutParams footerDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            footerDividerParams.gravity = Gravity.CENTER_VERTICAL;
            footerDivider.setBackgroundColor(0xFFB9BCBD);
            // Added to root after the scroll area, so the footer sits below it and does not scroll
            // with the content.
            root.addView(footerDivider, footerDividerParams); 
            
            FrameLayout footerBlock = new FrameLayout(context);
            LinearLayout.LayoutParams footerBlockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            footerBlockParams.gravity = Gravity.BOTTOM;
            root.addView(footerBlock, footerBlockParams);
            
            LinearLayout footerColumn = new LinearLayout(context);
            footerColumn.setOrientation(LinearLayout.VERTICAL);
            // buttonRow is horizontal by default and holds, in order, infoButton, the confirm area
            // and shareButton.
            LinearLayout buttonRow = new LinearLayout(context);
            footerColumn.addView(buttonRow);
            FrameLayout.LayoutParams footerColumnParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            footerColumnParams.gravity = Gravity.CENTER;
            footerBlock.addView(footerColumn, footerColumnParams);

            // Same-colour stops again, giving the footer a flat grey background.
            footerBlock.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFFC0C0C0,0xFFC0C0C0,0xFFC0C0C0}));
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            infoParams.gravity = Gravity.CENTER;
            infoParams.setMargins(DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 0), DisplayUtil.dipToPx(this.context, 5));
            Button infoButton = new Button(context);
            StateListDrawable infoBackground = new StateListDrawable();
            infoBackground.addState(new int[] { android.R.attr.state_pressed }, ImageResources.getDrawable(context, 15));
            infoBackground.addState(new int[] { android.R.attr.state_enabled }, ImageResources.getDrawable(context, 14));
            infoButton.setBackgroundDrawable(infoBackground);
            buttonRow.addView(infoButton, infoParams);
            infoButton.setTag(Integer.valueOf(2));
            infoButton.setOnClickListener(this);
            
            LinearLayout confirmButton = new LinearLayout(context);
            confirmButton.setGravity(Gravity.CENTER);
            StateListDrawable confirmBackground = new StateListDrawable();
            NinePatchDrawable pressedPatch = ImageResources.getNinePatchDrawable(context, 3);
            NinePatchDrawable normalPatch = ImageResources.getNinePatchDrawable(context, 2);
            // Each state is added only when its nine-patch loaded; with neither, the confirm area
            // has an empty background but still takes clicks.
            if(pressedPatch != null)
            {
                confirmBackground.addState(new int[] { android.R.attr.state_pressed }, pressedPatch);
            }
            if( normalPatch != null)
            {
                confirmBackground.addState(new int[] { android.R.attr.state_enabled }, normalPatch);
            }
            confirmButton.setBackgroundDrawable(confirmBackground);
            confirmButton.setTag(Integer.valueOf(1));
            confirmButton.setOnClickListener(this);
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            confirmParams.setMargins(DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 0),
                    DisplayUtil.dipToPx(this.context, 5));
             // Weight 1 lets the confirm area take the width left between infoButton and
             // shareButton.
             confirmParams.weight=1;
             confirmParams.gravity = Gravity.CENTER;
            buttonRow.addView(confirmButton, confirmParams);

             // The icon and buttonLabel sit side by side, centred by the confirm area's gravity;
             // setButtonLabel changes only the label.
             buttonIcon = new ImageView(context);
             buttonIcon.setBackgroundDrawable(ImageResources.getDrawable(context, 4));
             LinearLayout.LayoutParams buttonIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                     LinearLayout.LayoutParams.WRAP_CONTENT);
             buttonIconParams.rightMargin = DisplayUtil.dipToPx(this.context, 5);
             confirmButton.addView(buttonIcon, buttonIconParams);

             buttonLabel = new TextView(context);
             buttonLabel.setText(Constants.CONFIRM_LABEL);
             buttonLabel.setTextColor(Color.WHITE);
             buttonLabel.setTextSize(20);
             confirmButton.addView(buttonLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
             
             LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
             shareParams.setMargins(DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5), DisplayUtil
                     .dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5));
             shareParams.gravity = Gravity.CENTER;
             Button shareButton = new Button(context);
             
             StateListDrawable shareBackground = new StateListDrawable();
             // Pressed comes before enabled here for the same first-match reason as the vendor
             // badge.
             shareBackground.addState(new int[] { android.R.attr.state_pressed }, ImageResources.getDrawable(context, 9));
             shareBackground.addState(new int[] { android.R.attr.state_enabled }, ImageResources.getDrawable(context, 8));
             shareButton.setBackgroundDrawable(shareBackground);
             shareButton.setTag(Integer.valueOf(3));
             buttonRow.addView(shareButton, shareParams);
             shareButton.setOnClickListener(this);
             
             /********************Full-screen overlay*****************/
             
             overlayGallery = new DotGallery(context, LayoutParams.FILL_PARENT);
             overlayGallery.setSpacing(10);
             overlayGallery.setUnselectedAlpha(1.1f);
             // Mostly opaque black, with alpha 0xD0 out of 0xFF, so the panel shows faintly behind
             // the overlay.
             overlayGallery.setBackgroundColor(0xD0000000);
             overlayGallery.setPadding(0, 10, 0, 20);
             overlayGallery.setDots(normalDot, selectedDot);

             RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                     RelativeLayout.LayoutParams.FILL_PARENT);
             // With an anchor of 0, these parent-alignment rules stay off; FILL_PARENT in both
             // dimensions already makes the overlay cover the panel.
             overlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
             overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
             // Added after root, so it is drawn over root whenever it is visible.
             addView(overlayGallery, overlayParams);
             overlayGallery.setVisibility(View.GONE);
             overlayGallery.setFadingEdgeLength(0);

             // Clicking an overlay item hides the overlay and moves thumbnailGallery to the same
             // position.
             overlayGallery.setOnItemClickListener(new OverlayItemClickListener( this ));

             thumbnailGallery.setOnItemClickListener(new ItemSelectListener(this));
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The suffixes treat size as kilobytes. Above 1024 the value is divided by 1024 and truncated,
     * not rounded, to two decimals: 2500 gives 244.14 after scaling, then 244, then "2.44M". At
     * 1024 or below the value is rounded up: 0.3 gives "1K" and exactly 1024 gives "1024K".
     */
    private String formatSize(float size)
    {
        if( size> 1024)
        {
            // Float-to-string drops trailing zeros, so 1536 prints as "1.5M" rather than "1.50M".
            return ((int)((size/1024) *100))/(float)100 + "M" ;
        }
        return (int)(Math.ceil(size))+"K";
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * The int is widened to float for formatSize; a negative size takes the K branch, so -5 gives
     * "-5K".
     */
    public void setSize(int size) {
        sizeView.setText(Constants.SIZE_LABEL+"： " + formatSize(size));
    }

    /**
     * Keeps the current icon, which starts as the default app icon, when conversion returns null.
     */
    public void setIcon(Bitmap icon) {
        Drawable drawable = ImageResources.toDrawable(getContext(), icon);
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }

    }

    /**
     * order picks the slot: orders 0 and 1 also go to the thumbnail strip, and every order goes to
     * the overlay gallery.
     */
    public void addPreviewImage(Bitmap image, int order) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Setting the density to the screen's dpi divided by 0.8 means 240 dpi becomes 300, so on
        // that screen the bitmap is drawn at 240/300, that is 0.8 of its pixel size.
        image.setDensity((int)(density/0.8f));
        if(order<2) {
            thumbnailStrip.setChildBackground(image, order);
        }
        overlayGallery.setImage(image, order);
    }

    public void setPanelClickListener(View.OnClickListener listener) {
        externalClickListener = listener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
    	itemClickListener = listener;
    }

    /**
     * Rewrites the whole cell as label, full-width colon, space and value, so repeated calls
     * replace rather than pile up text; setDate and setAuthor work the same way.
     */
    public void setName(String name) {
        nameView.setText(Constants.NAME_LABEL+"： " + name);
    }

    /**
     * Applies the same 0.8 scaling as addPreviewImage to each non-null bitmap, then gives the
     * whole list to the overlay and at most the first two to the strip. Null entries are skipped
     * for scaling but still passed on to both.
     */
    public void setPreviewImages(List<Bitmap> images) {
        for( Bitmap image : images)
        {
            // Metrics are read again on every pass, and each pass gives the same result.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int density = metrics.densityDpi;
            if (image != null) image.setDensity((int) (density / 0.8f));
        }
        overlayGallery.setImages(images);
        // With three or more images the strip gets a two-item view; with two or fewer, including
        // none, it gets the whole list.
        if(images.size() > 2) {
            // subList is a view backed by images, not a copy.
            thumbnailStrip.addThumbnails(images.subList(0, 2));
        } else {
            thumbnailStrip.addThumbnails(images);
        }
    }

    /**
     * Returns true only when it actually hid a visible overlay, so a caller can tell whether
     * anything changed; root is also made visible.
     */
    public boolean hideOverlay() {
        boolean hidden;
        if (overlayGallery.getVisibility() == View.VISIBLE)
        {
            overlayGallery.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
            hidden = true;
        }
        else
        {
            hidden = false;
        }
        return hidden;
    }

    /**
     * Same swap that setResultList makes after installing its adapter.
     */
    public void showResults() {
        resultGrid.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Fills both galleries with numberOfPreviews references to one placeholder bitmap: 3 gives the
     * strip two entries and the overlay three. If the bitmap fails to load, the list stays empty.
     * A negative count makes the ArrayList constructor throw IllegalArgumentException.
     */
    public void showPlaceholders(int numberOfPreviews) {

        Bitmap image = ImageResources.getBitmap(getContext(), 10);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        if (image != null) {
            // setPreviewImages sets the same density on each entry again, and setting it twice
            // changes nothing.
            image.setDensity((int) (density / 0.8f));
        }

        List<Bitmap> placeholderImagesList = new ArrayList<Bitmap>(
                numberOfPreviews);
        for (int i = 0; i < numberOfPreviews; ++i) {
            if (image != null) {
                placeholderImagesList.add(image);
            }
        }

        setPreviewImages(placeholderImagesList);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * offers is a raw List handed straight to a new ItemAdapter, and each call replaces the
     * previous adapter. The grid is made non-focusable and shown in place of the spinner.
     */
    public void setResultList(List offers) {
        resultAdapter = new ItemAdapter(context, offers);
        resultGrid.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultGrid.setFocusable(false);

        resultGrid.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    public void showProgress() {
        resultGrid.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called by thumbnailStrip with the picked position; the strip holds the first entries of the
     * overlay's list in the same order, so that position selects the matching overlay image.
     */
    @Override
    public void onSelected(int position) {
        overlayGallery.setVisibility(View.VISIBLE);
        overlayGallery.setSelection(position);

    }

    /**
     * Unlike the table setters, this sets the raw text with no label prefix.
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setDate(String date) {
        dateView.setText(Constants.DATE_LABEL+"： " + date);
    }

    public void setAuthor(String authorName) {
        authorView.setText(Constants.AUTHOR_LABEL+"： " + authorName);
    }

    public void setSourceName(String name) {
    }

    public void setExtraText(String text) {
    }

    /**
     * Replaces only the confirm area's text; the icon beside it stays.
     */
    public void setButtonLabel(String label) {
        buttonLabel.setText(label);

    }

    /**
     * Shared by the vendor badge and the three footer controls; the receiver tells them apart by
     * view.getTag(), an Integer from 1 to 4.
     */
    @Override
    public void onClick(View view) {
        if (externalClickListener != null) {
            externalClickListener.onClick(view);
        }
    }

    /**
     * Passes result grid clicks on unchanged; while itemClickListener is null they are dropped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

}
