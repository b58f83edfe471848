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

/**
 * Preview panel built in code. A vertical root holds the header, the scrolling content and the
 * footer. A full-screen overlay gallery is stacked above the root in this RelativeLayout. Taps on
 * the footer buttons and the vendor badge go to externalClickListener, and result-grid taps go to
 * itemClickListener.
 */
public class PreviewPanelView extends RelativeLayout 
implements	View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener {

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
    private ImageView badgeView;
    private MeasuredGridView resultGrid;

    DotGallery thumbnailGallery;
    TextView descriptionView;
    ImageView moreButton;
    private View.OnClickListener externalClickListener;
    private ItemAdapter resultAdapter;
    DotGallery overlayGallery;

    boolean descriptionCollapsed = true;
    /**
     * Shared by the description text and the more button, so tapping either one has the same
     * effect.
     */
    private View.OnClickListener innerClickListener = new ToggleListener(this);
	private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * All building happens inside one try block. If any step throws, construction stops there
     * without notice, and every field assigned after that step stays null, so later setter calls
     * can fail.
     */
    public PreviewPanelView(Context context) {
        super(context);
        this.context = context;
        try
        {
                root = new LinearLayout(context);
                root.setId(0);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(Color.WHITE);
                // Added first, so the overlay gallery added at the end of the constructor draws on
                // top of it.
                addView(root, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            /***********Header**************/

            // Only parsed; the title bar itself uses a fixed gradient
            Color.parseColor(Constants.TITLE_BAR_COLOR);
            // The gradient uses the same colour at all three stops, which gives a flat fill.
            LinearLayout titleBar = new LinearLayout(context);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            titleBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF31C7CE,0xFF31C7CE,0xFF31C7CE}));
            root.addView(titleBar, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            LinearLayout divider = new LinearLayout(context);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            dividerParams.gravity = Gravity.CENTER_VERTICAL;
            divider.setBackgroundColor(0xFFB9BCBD);
            root.addView(divider, dividerParams);   
            
            iconView = new ImageView(context);
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            alp.gravity = Gravity.CENTER_VERTICAL;
            alp.setMargins(DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5),
                    DisplayUtil.dipToPx(context, 3), DisplayUtil.dipToPx(context, 5));
            titleBar.addView(iconView, alp);
            
            titleView = new TextView(context);
            titleView.setText("");
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(15, 5, 5, 5);
            titleBar.addView(titleView);
            
            /*******************Content**********/
            ScrollView scrollViewParent = new ScrollView(context);
            // Weight 1 gives the scroll view all the height left between the header and the
            // footer, which keeps the footer at the bottom.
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
            
            // row0 stays empty. Name and author share row1, and date and size share row2.
            TableLayout table = new TableLayout(context);
            TableRow row0 = new TableRow(context);
            TableRow row1 = new TableRow(context);
            TableRow row2 = new TableRow(context);
            table.addView(row0);
            table.addView(row1);
            table.addView(row2);
            infoLayout.addView(table);
            
            nameView = new TextView(context);
            // The initial label ends in a full-width colon. The matching setter later replaces the
            // whole text with the label, the colon, a space and the value.
            nameView.setText(Constants.NAME_LABEL+"：");
            nameView.setTextSize(15);
            nameView.setPadding(DisplayUtil.dipToPx(context, 10), 0, 0, 0);
            nameView.setTextColor(0xFF747778);
            nameView.setSingleLine();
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
            
            LinearLayout divider2 = new LinearLayout(context);
            LinearLayout.LayoutParams dividerParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            dividerParams2.gravity = Gravity.CENTER_VERTICAL;
            dividerParams2.leftMargin = dividerParams2.rightMargin = DisplayUtil.dipToPx(context, 8);
            divider2.setBackgroundColor(0xFFB9BCBD);
            descLayout.addView(divider2, dividerParams2);   
            
            descriptionView = new TextView(context);
            // The description is limited to five lines. Both this view and moreButton are wired to
            // innerClickListener further down.
            descriptionView.setMaxLines(5);
            descriptionView.setText("");
            descriptionView.setTextSize(16);
            descriptionView.setTextColor(Color.BLACK);
            descriptionView.setPadding(DisplayUtil.dipToPx(context, 10), 0, DisplayUtil.dipToPx(context, 5), DisplayUtil.dipToPx(context, 5));
            descriptionView.setLineSpacing(DisplayUtil.dipToPx(context, 5), 1);
            descParent.addView(descriptionView);

            moreButton = new ImageView(context);
            moreButton.setImageDrawable(ImageResources.getDrawable(context, 1));
            LinearLayout.LayoutParams moreLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            moreLp.rightMargin = DisplayUtil.dipToPx(context, 10);
            moreLp.gravity = Gravity.RIGHT;
            descParent.addView(moreButton, moreLp);
            moreButton.setOnClickListener(innerClickListener);
            descriptionView.setOnClickListener(innerClickListener);
            
            
            /********************Preview images***********************/

            LinearLayout imageScrollParentLayout = new LinearLayout(context);
            scrollViewChild.addView(imageScrollParentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            thumbnailGallery = new DotGallery(context);
            thumbnailGallery.setBackgroundColor(Color.rgb(236, 236, 236));
            thumbnailGallery.setUnselectedAlpha(1.1f);
            thumbnailGallery.setPadding(0, 20, 0, 40);
            thumbnailGallery.setSpacing(10);
            thumbnailGallery.setFadingEdgeLength(0);

            Bitmap dotOn = ImageResources.getBitmap(context, 11);
            Bitmap dotOff = ImageResources.getBitmap(context, 12);
            // Both dot bitmaps are marked high density so they scale as high-density assets. The
            // thumbnail gallery receives dots only when both bitmaps loaded.
            if (dotOn != null) {
                dotOn.setDensity(DisplayMetrics.DENSITY_HIGH);
            }
            if (dotOff != null) {
                dotOff.setDensity(DisplayMetrics.DENSITY_HIGH);
            }
            if (dotOn != null && dotOff != null) {
                thumbnailGallery.setDots(dotOn, dotOff);
            }
            // These params are built but never applied; the gallery is not added to the layout
            LinearLayout.LayoutParams dgl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            dgl.topMargin = DisplayUtil.dipToPx(context, 10);

            /********************Thumbnail strip*************/
            
            thumbnailStrip = new ThumbnailStrip ( context );
            LinearLayout.LayoutParams thumbnailStripParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            thumbnailStripParams.topMargin = DisplayUtil.dipToPx(context, 4);
            imageScrollParentLayout.addView(thumbnailStrip,thumbnailStripParams);
            thumbnailStrip.setSelectionListener(this);
            
            /*********Button and results**********/
            
            LinearLayout divider4 = new LinearLayout(context);
            LinearLayout.LayoutParams divider4Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            divider4Params.gravity = Gravity.CENTER_VERTICAL;
            divider4Params.topMargin = DisplayUtil.dipToPx(context, 10);
            divider4.setBackgroundColor(0xFFB9BCBD);
            scrollViewChild.addView(divider4, divider4Params);   
            
            LinearLayout resultsLayout = new LinearLayout(context);
            resultsLayout.setOrientation(LinearLayout.VERTICAL);
            scrollViewChild.addView(resultsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            
            FrameLayout middleBlock = new FrameLayout(context);
            LinearLayout.LayoutParams manlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            manlp.topMargin = manlp.bottomMargin = DisplayUtil.dipToPx(context, 2);
            resultsLayout.addView(middleBlock, manlp);
            
            TextView manBadgeHeading = new TextView(context);
            manBadgeHeading.setText(Constants.VENDOR_LABEL+"：");
            manBadgeHeading.setTextColor(Color.BLACK);
            manBadgeHeading.setTextSize(16);
            FrameLayout.LayoutParams mamlp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mamlp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            middleBlock.addView(manBadgeHeading, mamlp);
            
            ImageView manBadge = new ImageView(context);
            StateListDrawable slistDrawable1 = new StateListDrawable();
            slistDrawable1.addState(new int[] { android.R.attr.state_pressed }, ImageResources.getDrawable(context, 7));
            slistDrawable1.addState(new int[] { android.R.attr.state_enabled }, ImageResources.getDrawable(context, 6));
            manBadge.setBackgroundDrawable(slistDrawable1);
            mamlp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mamlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            mamlp.rightMargin = DisplayUtil.dipToPx(context, 8);
            // The Integer tags (1 confirm area, 2 noButton, 3 laterButton, 4 vendor badge) are the
            // only way the shared onClick forwarding lets the external listener tell these views
            // apart.
            manBadge.setTag(Integer.valueOf(4));
            manBadge.setOnClickListener(this);
            middleBlock.addView(manBadge, mamlp);
            
            LinearLayout divider7 = new LinearLayout(context);
            LinearLayout.LayoutParams divider7Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            divider7Params.gravity = Gravity.CENTER_VERTICAL;
            divider7.setBackgroundColor(0xFFB9BCBD);
            resultsLayout.addView(divider7, divider7Params);
            
            FrameLayout availableBlock = new FrameLayout(context);
            resultsLayout.addView(availableBlock, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            
            resultGrid = new MeasuredGridView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT,  1 );
            lp.gravity = Gravity.CENTER_VERTICAL;
            resultGrid.setNumColumns( 2 );
            resultGrid.setVerticalSpacing( 0 );
            // A negative horizontal spacing pulls the two columns one pixel closer together.
            resultGrid.setHorizontalSpacing( -1 );
            
            resultGrid.setOnItemClickListener( this );
            // The grid starts hidden behind the progress bar. showResults and setResultList swap
            // them, and showProgress swaps them back.
            resultGrid.setVisibility(View.GONE);
            availableBlock.addView(resultGrid, lp);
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

            LinearLayout divider6 = new LinearLayout(context);
            LinearLayout.LayoutParams divider6Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            divider6Params.gravity = Gravity.CENTER_VERTICAL;
            divider6.setBackgroundColor(0xFFB9BCBD);
            root.addView(divider6, divider6Params); 
            
            FrameLayout footerBlock = new FrameLayout(context);
            LinearLayout.LayoutParams footerBlockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            footerBlockParams.gravity = Gravity.BOTTOM;
            root.addView(footerBlock, footerBlockParams);
            
            LinearLayout footerColumn = new LinearLayout(context);
            footerColumn.setOrientation(LinearLayout.VERTICAL);
            LinearLayout buttonRow = new LinearLayout(context);
            footerColumn.addView(buttonRow);
            FrameLayout.LayoutParams bffls = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            bffls.gravity = Gravity.CENTER;
            footerBlock.addView(footerColumn, bffls);

            footerBlock.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xFFC0C0C0,0xFFC0C0C0,0xFFC0C0C0}));
            LinearLayout.LayoutParams nbtnlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            nbtnlp.gravity = Gravity.CENTER;
            nbtnlp.setMargins(DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 0), DisplayUtil.dipToPx(this.context, 5));
            Button noButton = new Button(context);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] { android.R.attr.state_pressed }, ImageResources.getDrawable(context, 15));
            drawable.addState(new int[] { android.R.attr.state_enabled }, ImageResources.getDrawable(context, 14));
            noButton.setBackgroundDrawable(drawable);
            buttonRow.addView(noButton, nbtnlp);
            noButton.setTag(Integer.valueOf(2));
            noButton.setOnClickListener(this);
            
            LinearLayout button = new LinearLayout(context);
            button.setGravity(Gravity.CENTER);
            StateListDrawable s = new StateListDrawable();
            NinePatchDrawable nsa = ImageResources.getNinePatchDrawable(context, 3);
            NinePatchDrawable nsa2 = ImageResources.getNinePatchDrawable(context, 2);
            // Each state is added only if its nine-patch loaded. If neither loaded, the confirm
            // area has an empty state list as its background.
            if(nsa != null)
            {
                s.addState(new int[] { android.R.attr.state_pressed }, nsa);
            }
            if( nsa2 != null)
            {
                s.addState(new int[] { android.R.attr.state_enabled }, nsa2);
            }
            button.setBackgroundDrawable(s);
            button.setTag(Integer.valueOf(1));
            button.setOnClickListener(this);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            blp.setMargins(DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 0),
                    DisplayUtil.dipToPx(this.context, 5));
             // Weight 1 lets the confirm area take the width left between noButton and
             // laterButton.
             blp.weight=1;
             blp.gravity = Gravity.CENTER;
            buttonRow.addView(button, blp);

             badgeView = new ImageView(context);
             badgeView.setBackgroundDrawable(ImageResources.getDrawable(context, 4));
             LinearLayout.LayoutParams blp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                     LinearLayout.LayoutParams.WRAP_CONTENT);
             blp1.rightMargin = DisplayUtil.dipToPx(this.context, 5);
             button.addView(badgeView, blp1);

             buttonLabel = new TextView(context);
             buttonLabel.setText(Constants.CONFIRM_LABEL);
             buttonLabel.setTextColor(Color.WHITE);
             buttonLabel.setTextSize(20);
             button.addView(buttonLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
             
             LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
             btnlp.setMargins(DisplayUtil.dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5), DisplayUtil
                     .dipToPx(this.context, 5), DisplayUtil.dipToPx(this.context, 5));
             btnlp.gravity = Gravity.CENTER;
             Button laterButton = new Button(context);
             
             StateListDrawable drawable1 = new StateListDrawable();
             drawable1.addState(new int[] { android.R.attr.state_pressed }, ImageResources.getDrawable(context, 9));
             drawable1.addState(new int[] { android.R.attr.state_enabled }, ImageResources.getDrawable(context, 8));
             laterButton.setBackgroundDrawable(drawable1);
             laterButton.setTag(Integer.valueOf(3));
             buttonRow.addView(laterButton, btnlp);
             laterButton.setOnClickListener(this);
             
             /********************Full-screen overlay*****************/
             
             overlayGallery = new DotGallery(context, -1);
             overlayGallery.setSpacing(10);
             overlayGallery.setUnselectedAlpha(1.1f);
             overlayGallery.setBackgroundColor(0xD0000000);
             overlayGallery.setPadding(0, 10, 0, 20);
             overlayGallery.setDots(dotOn, dotOff);

             RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                     RelativeLayout.LayoutParams.FILL_PARENT);
             // An anchor of 0 leaves these parent-alignment rules off. The FILL_PARENT size alone
             // makes the overlay cover the whole panel.
             rll.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
             rll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
             addView(overlayGallery, rll);
             overlayGallery.setVisibility(View.GONE);
             overlayGallery.setFadingEdgeLength(0);

             overlayGallery.setOnItemClickListener(new OverlayItemClickListener( this ));

             thumbnailGallery.setOnItemClickListener(new ItemSelectListener(this));
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Size is in kilobytes. Above 1024 it is divided by 1024 and truncated to two decimals, so
     * 2000 gives 1.95M and 1536 gives 1.5M. Otherwise it is rounded up, so 1000.2 gives 1001K and
     * exactly 1024 gives 1024K.
     */
    private String formatSize(float size)
    {
        if( size> 1024)
        {
            return ((int)((size/1024) *100))/(float)100 + "M" ;
        }
        return (int)(Math.ceil(size))+"K";
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * The int is widened to float for formatSize.
     */
    public void setSize(int size) {
        sizeView.setText(Constants.SIZE_LABEL+"： " + formatSize(size));
    }

    public void setIcon(Bitmap icon) {
        Drawable drawable = ImageResources.toDrawable(getContext(), icon);
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        }

    }

    /**
     * Sets the bitmap's density to the screen dpi divided by 0.8, so the bitmap draws at 0.8 of
     * its pixel size. On a 240 dpi screen the density becomes 300, and a 500 px wide image draws
     * 400 px wide. This changes the caller's bitmap, and a null image throws.
     */
    public void addPreviewImage(Bitmap image, int order) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        image.setDensity((int)(density/0.8f));
        // Only orders 0 and 1 reach the two-slot thumbnail strip. Every order goes to the overlay.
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

    public void setName(String name) {
        nameView.setText(Constants.NAME_LABEL+"： " + name);
    }

    /**
     * Applies the same 0.8 scaling to every bitmap in the caller's list. The overlay gets the full
     * list, and the strip gets at most the first two. A null list throws, and an empty list passes
     * empty lists to both.
     */
    public void setPreviewImages(List<Bitmap> paths) {
        for( Bitmap b : paths)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int density = metrics.densityDpi;
            if (b != null) b.setDensity((int) (density / 0.8f));
        }
        overlayGallery.setImages(paths);
        if(paths.size() > 2) {
            // subList is a view backed by paths, not a copy.
            thumbnailStrip.addThumbnails(paths.subList(0, 2));
        } else {
            thumbnailStrip.addThumbnails(paths);
        }
    }

    /**
     * Returns true only when it actually closed the overlay, so a caller can treat the event as
     * handled. It returns false when the overlay was not showing.
     */
    public boolean hideOverlay() {
        boolean flag;
        if (overlayGallery.getVisibility() == View.VISIBLE)
        {
            overlayGallery.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
            flag = true;
        }
        else
        {
            flag = false;
        }
        return flag;
    }

    public void showResults() {
        resultGrid.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * The same placeholder bitmap instance is repeated numberOfPreviews times. If it fails to
     * load, the list stays empty. A negative count makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    public void showPlaceholders(int numberOfPreviews) {

        Bitmap image = ImageResources.getBitmap(getContext(), 10);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        if (image != null) {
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
     * Each call builds a new adapter over the given list. It then shows the grid and hides the
     * progress bar, the same as showResults.
     */
    public void setResultList(List infoList) {
        resultAdapter = new ItemAdapter(context, infoList);
        resultGrid.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        // Keeps the grid from taking focus away from the surrounding scroll view.
        resultGrid.setFocusable(false);

        resultGrid.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    public void showProgress() {
        resultGrid.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the overlay on top of root, which stays visible underneath. The position is used
     * directly because the strip and the overlay are filled from the same list in the same order.
     */
    @Override
    public void onSelected(int position) {
        overlayGallery.setVisibility(View.VISIBLE);
        overlayGallery.setSelection(position);

    }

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

    public void setButtonLabel(String label) {
        buttonLabel.setText(label);

    }

    /**
     * Passes every tagged click through unchanged. The click does nothing until
     * setPanelClickListener has been called.
     */
    @Override
    public void onClick(View view) {
        if (externalClickListener != null) {
            externalClickListener.onClick(view);
        }
    }

    /**
     * Result-grid taps do nothing until setItemClickListener has been called.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

}
