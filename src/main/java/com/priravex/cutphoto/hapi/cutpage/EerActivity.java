/*
 * Runs a photo-cutting editor with two tool families that work on shared bitmaps: the eraser modes
 * (auto, manual, repair, zoom) edit workingBitmap, while the extractor's marker tools (keep,
 * remove, unselect, zoom) paint on markerBitmap, which runWaterShed pairs with autoBaseBitmap.
 * Touches on eraserView go through onTouch, which first lets handleTouchEvent take multi-finger
 * gestures and then routes single-finger events to the selected tool's stroke drawing. Each
 * finished stroke copies the edited bitmap, caches it under a new file-name key, pushes that key
 * onto the head of an undo list and starts a task to store it. Undo and redo move keys between
 * list heads and redraw the cached bitmap, or start a loading task when the cache misses. onCreate
 * must build the layout before ads and views are bound, and onSaveInstanceState keeps the four
 * history lists and the tool selections across recreation.
 */
package com.priravex.cutphoto.hapi.cutpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ads.banner.AdSize;
import com.priravex.cutphoto.hapi.async.BitmapCache;
import com.priravex.cutphoto.hapi.async.BitmapStorage;
import com.priravex.cutphoto.hapi.async.DeleteFileTask;
import com.priravex.cutphoto.hapi.async.LoadBitmapTask;
import com.priravex.cutphoto.hapi.async.RestoreUndoTask;
import com.priravex.cutphoto.hapi.async.RedoTask;
import com.priravex.cutphoto.hapi.async.UndoTask;
import com.priravex.cutphoto.hapi.async.FloodFillTask;
import com.priravex.cutphoto.hapi.async.LoadImageTask;
import com.priravex.cutphoto.hapi.async.RefreshTask;
import com.priravex.cutphoto.hapi.async.ResetEditorTask;
import com.priravex.cutphoto.hapi.async.SaveErasedTask;
import com.priravex.cutphoto.hapi.async.SaveExtractorUndoTask;
import com.priravex.cutphoto.hapi.async.SaveUndoTask;
import com.priravex.cutphoto.unts.ads.BannerAd;
import com.priravex.cutphoto.unts.ads.InterstitialAdManager;
import com.priravex.cutphoto.unts.listener.NoOpClickListener;
import com.priravex.cutphoto.unts.utils.AppHelper;
import com.priravex.cutphoto.unts.viue.EraserView;
import com.priravex.picture.photo.R;
import com.handycloset.android.eraser.EraserActivity;

import java.util.ArrayList;

public class EerActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public long historyLimit = 10L;

    /**
     * Chooses the checkerboard shown behind the image; the background button flips it,
     * updateBackground applies it, and it is saved under KEY_OF_IS_BRIGHT.
     */
    private boolean brightBackground = true;

    /**
     * Comes from the launching intent's data and is passed on unchanged to CuttActivity when the
     * user confirms exiting.
     */
    public Uri imageUri;

    /**
     * Filled from AppHelper.loadImageBytes and handed to LoadImageTask the one time restoreState
     * starts a load.
     */
    public byte[] imageBytes;

    /**
     * Only its nativeWaterShed method is called, from runWaterShed.
     */
    public EraserActivity waterShedHelper = new EraserActivity();
    /**
     * Upper bounds, in image pixels, used to clamp the repair tool's dirty rectangle on the right
     * and bottom.
     */
    public double imageWidth;
    public double imageHeight;

    /**
     * Set when a second finger lands and cleared on the ACTION_UP that follows; while it is true,
     * handleTouchEvent keeps single-finger events away from the drawing tools.
     */
    boolean twoTouchActive = false;

    /**
     * Keeps restoreState from starting the image load more than once for this activity instance.
     */
    private boolean loadStarted = false;

    FrameLayout frameLayout;
    public EraserView eraserView;
    public ImageView backButton;
    Button bgColorButton;
    public TextView doneButton;

    Button zoomButton;

    LinearLayout eraserPanel;
    SeekBar titleSeekBar;
    TextView subTitle;
    Button keepButton;
    Button removeButton;
    Button unselectButton;
    Button undoButton;
    Button redoButton;
    Button eraserUndoButton;
    Button eraserRedoButton;
    Button zoomToolButton;

    public Button extractorButton;
    Button autoButton;
    Button manualButton;
    Button repairButton;

    TextView botTitle;
    SeekBar eraserSeekBar;
    TextView sbValue;

    Paint eraserPaint;
    Paint clearPaint;

    Paint alphaPaint;
    Paint whitePaint;
    Paint srcInPaint;
    Paint srcPaint;

    public boolean autoTouched = false;

    /**
     * True while the extractor mode is active; selectMode sets it and only resetEditor clears it.
     * While it is true, the eraser undo and redo buttons stay disabled.
     */
    boolean extracting = false;
    /**
     * Holds the result of the last runWaterShed call; when it is true, resetEditor records
     * workingBitmap as an eraser undo step before it leaves the extractor.
     */
    boolean waterShedDone = false;

    /**
     * Source of the pixels that repair brings back through SRC_IN; resetEditor also hands it back
     * to eraserView as the view's original.
     */
    public Bitmap originalBitmap;

    /**
     * The repair tool builds its patch on tempCanvas and then copies eraserMaskBitmap into the
     * working image, limited to the dirty rect.
     */
    public Bitmap eraserMaskBitmap;
    public Canvas tempCanvas;

    /**
     * The image being edited: manual and repair strokes, eraser undo and redo, and runWaterShed
     * all write into it, and each eraser undo snapshot is a copy of it.
     */
    public Bitmap workingBitmap;
    public Canvas workingCanvas;

    /**
     * Holds the extractor's marker strokes; each extractor undo step is a copy of it, and
     * runWaterShed reads it as the marker input.
     */
    public Bitmap markerBitmap;
    public Canvas markerCanvas;
    /**
     * A copy of workingBitmap made the first time the extractor is entered and used as the
     * watershed's pixel input. Nothing here sets it back to null, so later entries into the
     * extractor reuse that first copy.
     */
    public Bitmap autoBaseBitmap = null;

    /**
     * Snapshot bitmaps keyed by the file names stored in the undo and redo lists; a miss means the
     * snapshot has to be read back from storage.
     */
    public LruCache<String, Bitmap> bitmapCache;

    /**
     * In both undo lists, index 0 is the current state and higher indices are older, so an undo
     * needs at least two entries. In the redo lists, index 0 is the next state to reapply.
     */
    public ArrayList<String> eraserUndoList;
    public ArrayList<String> eraserRedoList;
    public ArrayList<String> extractorUndoList;
    public ArrayList<String> extractorRedoList;
    /**
     * Previous stroke point in image coordinates, shared by the marker, manual and repair tools,
     * so each ACTION_MOVE can draw a segment from it to the new point.
     */
    double lastX;
    double lastY;

    /**
     * A single instance reused for every repair event, so touch moves allocate no new Rect.
     */
    Rect dirtyRect;
    /**
     * Holds the stroke diameter, which is twice the cursor radius on the image; the paints take it
     * as stroke width and circles use half of it.
     */
    double lastRadius;
    /**
     * Seek bar value (0–50) for the manual, repair and marker brush size; the cursor radius is
     * half of it. It defaults to 15 in restoreState.
     */
    double eraserWidthDip;
    /**
     * Seek bar value (0–50) while auto is selected, defaulting to 25; stored here but not read
     * anywhere in this activity.
     */
    public double autoThreshold;

    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN, and handleTouchEvent uses it to decide
     * whether a second finger discards or keeps the stroke.
     */
    int moveCount = 0;
    /**
     * eraserButtonId comes from the bundle or defaults to manual. selectedId is the marker tool
     * that selectMode re-selects each time the extractor is entered.
     */
    public int eraserButtonId;
    public int selectedId;
    private final String innerAdKey = "eraserInner";
    private BannerAd bannerAd = null;
    private final String interstitialAdKey = "eraserInt";
    public InterstitialAdManager interstitialAd = null;

    // Handles multi-touch gestures outside zoom mode; null means the active tool handles the event.
    @Nullable
    private Boolean handleTouchEvent(MotionEvent motionEvent) {
        // While a zoom tool is selected this returns null, and onTouch later passes the event to
        // eraserView.dispatchTouch.
        if (!zoomToolButton.isSelected() && !zoomButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                moveCount = 0;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                moveCount++;
            }
            // On the first event with a second finger, a short stroke (fewer than 5 moves) is
            // discarded by redrawing the last saved state, and a longer one is kept as an undo
            // step. Example: down, 3 moves, then a second finger gives moveCount 3, so the state
            // is restored. The auto tool is not handled here because it draws nothing before
            // ACTION_UP.
            if (motionEvent.getPointerCount() > 1) {
                if (!twoTouchActive) {
                    twoTouchActive = true;
                    if(moveCount < 5){
                        if(extractorButton.isSelected()){
                            restoreExtractorState();
                        }else if(manualButton.isSelected() || repairButton.isSelected()){
                            restoreEraserState();
                        }
                    }else{
                        if(extractorButton.isSelected()){
                            runExtractor();
                        }else if(manualButton.isSelected() || repairButton.isSelected()){
                            saveEraserUndo();
                        }
                    }
                    }
            } else {
                // A single finger with no two-finger gesture in progress is left to the tool
                // branches in onTouch.
                if (!twoTouchActive) {
                    return null;
                }
                // After a two-finger gesture, the remaining single-finger events are swallowed
                // until the last finger lifts, so they cannot start a stroke mid-gesture.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                twoTouchActive = false;
            }
            // Multi-pointer events and the closing ACTION_UP go to the view's own gesture
            // handling.
            return eraserView.dispatchTouch(motionEvent);
        }
        return null;
    }

    /**
     * Activates one marker tool by updating the button states, the view mode number and
     * eraserPaint: keep paints blue with SRC, remove paints red with SRC, and unselect uses CLEAR
     * and keeps the previous color. Zoom leaves the paint unchanged and disables the seek bars. An
     * unknown id returns before anything changes, including the seek bars.
     */
    private void selectTool(int id) {
        boolean seekBarsEnabled = true;
        if (id == keepButton.getId()) {
            selectedId = id;
            keepButton.setSelected(true);
            removeButton.setSelected(false);
            unselectButton.setSelected(false);
            zoomButton.setSelected(false);
            eraserView.setMode(5);
            eraserPaint.setColor(Color.BLUE);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Keep shows the original and remove hides it, while unselect leaves that setting as
            // it was.
            eraserView.setShowOriginal(true);
        } else if (id == removeButton.getId()) {
            selectedId = id;
            keepButton.setSelected(false);
            removeButton.setSelected(true);
            unselectButton.setSelected(false);
            zoomButton.setSelected(false);
            eraserView.setMode(6);
            eraserPaint.setColor(Color.RED);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            eraserView.setShowOriginal(false);
        } else if (id == unselectButton.getId()) {
            selectedId = id;
            keepButton.setSelected(false);
            removeButton.setSelected(false);
            unselectButton.setSelected(true);
            zoomButton.setSelected(false);
            eraserView.setMode(7);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (id == zoomButton.getId()) {
            selectedId = id;
            keepButton.setSelected(false);
            removeButton.setSelected(false);
            unselectButton.setSelected(false);
            zoomButton.setSelected(true);
            eraserView.setMode(8);
            seekBarsEnabled = false;
        } else {
            return;
        }
        setSeekBarsEnabled(seekBarsEnabled);
    }

    /**
     * Positive-button handler for the stop-editing dialog built in confirmExit.
     */
    private void onConfirmExit(DialogInterface dialogInterface, int which) {
        openCuttActivity();
    }

    /**
     * The order matters: the layout has to exist before initAds looks up banner_holder and before
     * restoreState binds the views.
     */
    private void setup(Bundle bundle) {
        setContentView(R.layout.activity_eer);
        initAds();
        restoreState(bundle);
    }

    private void onToolClicked(View view) {
        switch (view.getId()) {
            case R.id.auto:
            case R.id.manual:
            case R.id.repair:
            case R.id.zoom: {
                // Outside the extractor, switching modes needs no reset.
                if (!this.extracting) {
                    selectMode(view.getId(), selectedId);
                    return;
                }
                // Leaving the extractor without any marker history needs no confirmation.
                if (this.extractorUndoList.size() < 2 && this.extractorRedoList.size() == 0) {
                    resetEditor();
                    selectMode(view.getId(), selectedId);
                    return;
                }
                // When marker history exists, the user is asked first: confirming resets the
                // extractor and then switches mode, and cancel leaves everything as it is.
                new AlertDialog.Builder(new ContextThemeWrapper(EerActivity.this, R.style.AppAlertDialog))
                        .setTitle(getResources().getText(R.string.dialog_title_exit_extractor))
                        .setMessage(getResources().getText(R.string.dialog_message_exit_extractor))
                        .setPositiveButton(getResources().getText(R.string.exit_extractor), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                resetEditor();
                                selectMode(view.getId(), selectedId);
                            }
                        })
                        .setNegativeButton(getResources().getText(R.string.cancel), new NoOpClickListener())
                        .show();
                return;
            }
            // Redo draws the redo head onto the working canvas and moves its key to the undo head.
            // The buttons are disabled while this runs; on a cache miss LoadBitmapTask takes over,
            // and the buttons are not re-enabled here.
            case R.id.eraserRedo:
                if (this.eraserRedoList.size() > 0) {
                    this.updateEraserUndoButtons(false);
                    String key = this.eraserRedoList.get(0);
                    Bitmap bitmap = this.bitmapCache.get(key);
                    if (bitmap != null) {
                        // The canvas is cleared first because drawBitmap with no paint blends over
                        // what is already there, so transparent parts of the snapshot would
                        // otherwise keep the current pixels.
                        this.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        this.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        this.eraserView.invalidate();
                        this.eraserUndoList.add(0, key);
                        this.eraserRedoList.remove(key);
                        this.updateEraserUndoButtons(true);
                        return;
                    }
                    new LoadBitmapTask(this, key).execute();
                }
                return;
            // Undo restores entry 1 and moves the current head to the redo head. Example: undo [c,
            // b, a] with redo [] becomes undo [b, a] with redo [c]. On a cache miss,
            // RestoreUndoTask takes over instead.
            case R.id.eraserUndo:
                if (this.eraserUndoList.size() > 1) {
                    this.updateEraserUndoButtons(false);
                    String key = this.eraserUndoList.get(1);
                    Bitmap bitmap = this.bitmapCache.get(key);
                    if (bitmap != null) {
                        this.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        this.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        this.eraserView.invalidate();
                        String current = this.eraserUndoList.get(0);
                        this.eraserRedoList.add(0, current);
                        // Removal by value takes out the first match, which is index 0, where
                        // current was just read from.
                        this.eraserUndoList.remove(current);
                        this.updateEraserUndoButtons(true);
                        return;
                    }
                    new RestoreUndoTask(this, key).execute();
                }
                return;
            // Entering the extractor needs no confirmation; selectMode re-selects the remembered
            // marker tool.
            case R.id.extractor:
                selectMode(view.getId(), selectedId);
                return;
            case R.id.keepButton:
            case R.id.removeButton:
            case R.id.unselectButton:
            case R.id.zoomButton:
                // Marker tool buttons only change the active tool and redraw, and they leave the
                // mode as it is.
                selectTool(view.getId());
                this.eraserView.invalidate();
                return;
            // Same sequence as the eraser redo, but on markerCanvas and the extractor lists, with
            // RedoTask handling a cache miss.
            case R.id.redoButton:
                if (this.extractorRedoList.size() > 0) {
                    this.updateExtractorUndoButtons(false);
                    String key = this.extractorRedoList.get(0);
                    Bitmap bitmap = this.bitmapCache.get(key);
                    if (bitmap != null) {
                        this.markerCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        this.markerCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        this.eraserView.invalidate();
                        this.extractorUndoList.add(0, key);
                        this.extractorRedoList.remove(key);
                        this.updateExtractorUndoButtons(true);
                        // As after a marker stroke, every extractor undo or redo starts
                        // RefreshTask.
                        this.saveHistory();
                        return;
                    }
                    new RedoTask(this, key).execute();
                }
                return;
            case R.id.undoButton:
                if (this.extractorUndoList.size() > 1) {
                    this.updateExtractorUndoButtons(false);
                    String key = this.extractorUndoList.get(1);
                    Bitmap bitmap = this.bitmapCache.get(key);
                    if (bitmap != null) {
                        this.markerCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        this.markerCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        this.eraserView.invalidate();
                        String current = this.extractorUndoList.get(0);
                        this.extractorRedoList.add(0, current);
                        this.extractorUndoList.remove(current);
                        this.updateExtractorUndoButtons(true);
                        this.saveHistory();
                        return;
                    }
                    new UndoTask(this, key).execute();
                }
                return;
            default:
                return;
        }
    }

    private void setPanelVisible(boolean visible) {
        // A hidden panel is GONE, so it takes no layout space.
        eraserPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the editor in order: views, listeners, paints, seek bars, cache, the four history
     * lists and the tool ids, taken from the bundle or created fresh, and finally the image load.
     * Both sets of undo buttons and all seek bars start disabled.
     */
    private void restoreState(Bundle bundle) {
        this.imageUri = this.getIntent().getData();
        this.bindViews();
        this.setupListeners(bundle);
        // Marker paint; with anti-aliasing off, stroke edges are not blended, so painted marker
        // pixels carry only the paint's color.
        this.eraserPaint = new Paint();
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setAntiAlias(false);
        this.eraserPaint.setColor(Color.BLUE);
        // Manual eraser paint: CLEAR makes covered pixels transparent, and round caps and joins
        // keep a stroke a continuous band.
        this.clearPaint = new Paint();
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint.setStrokeCap(Paint.Cap.ROUND);
        this.clearPaint.setStrokeJoin(Paint.Join.ROUND);
        this.clearPaint.setAntiAlias(true);
        // Repair uses it to copy the dirty rect of workingBitmap onto the scratch canvas through a
        // fixed color matrix.
        this.alphaPaint = new Paint();
        this.alphaPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f})));
        // Repair brush. It is drawn on the scratch canvas before the original is composited with
        // SRC_IN, which keeps original pixels only where the scratch already has alpha.
        this.whitePaint = new Paint();
        this.whitePaint.setColor(Color.WHITE);
        this.whitePaint.setStrokeCap(Paint.Cap.ROUND);
        this.whitePaint.setStrokeJoin(Paint.Join.ROUND);
        this.whitePaint.setAntiAlias(true);
        this.srcInPaint = new Paint();
        this.srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC replaces the destination outright, transparent pixels included, so repair's copy
        // back into workingBitmap does not blend.
        this.srcPaint = new Paint();
        this.srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        this.dirtyRect = new Rect();
        // The cursor offset bar runs from 0 to 90 and starts at its maximum.
        this.titleSeekBar.setMax(90);
        this.titleSeekBar.setProgress(90);
        this.eraserView.setCursorOffsetDip(this.titleSeekBar.getProgress());
        this.setupSeekBars();
        // Cache gets a quarter of the currently free heap.
        this.bitmapCache = new BitmapCache(this, (int)((Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / 4));
        // After recreation the lists return with the same keys, so their snapshots can be reloaded
        // from storage on cache misses.
        if (bundle != null) {
            this.eraserUndoList = bundle.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER");
        } else {
            this.eraserUndoList = new ArrayList<>();
        }
        if (bundle != null) {
            this.eraserRedoList = bundle.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER");
        } else {
            this.eraserRedoList = new ArrayList<>();
        }
        this.updateEraserUndoButtons(false);
        if (bundle != null) {
            this.extractorUndoList = bundle.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR");
        } else {
            this.extractorUndoList = new ArrayList<>();
        }
        if (bundle != null) {
            this.extractorRedoList = bundle.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR");
        } else {
            this.extractorRedoList = new ArrayList<>();
        }
        this.updateExtractorUndoButtons(false);
        // These are defaults. onRestoreInstanceState overwrites them afterwards when there is saved
        // state.
        this.eraserWidthDip = 15.0;
        this.autoThreshold = 25.0;
        if (bundle != null) {
            this.eraserButtonId = bundle.getInt("KEY_OF_SELECTED_ERASER_BUTTON_ID");
            this.selectedId = bundle.getInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID");
        } else {
            this.eraserButtonId = this.manualButton.getId();
            this.selectedId = this.keepButton.getId();
        }
        // Seek bars stay disabled until selectTool or selectMode enables them for a tool that uses
        // them.
        this.setSeekBarsEnabled(false);
        if (!this.loadStarted) {
            this.loadStarted = true;
            this.imageBytes = AppHelper.loadImageBytes();
            new LoadImageTask(this).execute(imageBytes);
        }
    }

    private void onHelpClicked(View view) {
        AppHelper.openTutorial(this);
    }

    private void setSeekBarsEnabled(boolean enabled) {
        botTitle.setEnabled(enabled);
        sbValue.setEnabled(enabled);
        eraserSeekBar.setEnabled(enabled);
        subTitle.setEnabled(enabled);
        titleSeekBar.setEnabled(enabled);
    }

    /**
     * Wires the top-bar actions; done and back start non-clickable, and the saved brightness, if
     * any, replaces the bright default before it is applied.
     */
    private void setupListeners(Bundle bundle) {
        this.doneButton.setOnClickListener(view -> onDoneClicked(view));
        this.bgColorButton.setOnClickListener(view -> toggleBrightness(view));
        this.backButton.setOnClickListener(view -> onBackClicked(view));
        this.findViewById(R.id.help).setOnClickListener(view -> onHelpClicked(view));
        this.doneButton.setClickable(false);
        this.backButton.setClickable(false);
        this.brightBackground = true;
        if (bundle != null) {
            this.brightBackground = bundle.getBoolean("KEY_OF_IS_BRIGHT");
        }
        this.updateBackground();
    }

    private void onBackClicked(View view) {
        this.confirmExit();
    }

    private void toggleBrightness(View view) {
        this.brightBackground = !this.brightBackground;
        this.updateBackground();
    }

    /**
     * Starts SaveErasedTask on the current editor state.
     */
    private void onDoneClicked(View view) {
        new SaveErasedTask(this).execute();
    }

    /**
     * Needs the inflated layout, because the banner is placed inside banner_holder.
     */
    private void initAds() {
        this.interstitialAd = new InterstitialAdManager(this, this.interstitialAdKey);
        this.bannerAd = new BannerAd((ViewGroup) this.findViewById(R.id.banner_holder)
                , this.innerAdKey
                , AdSize.SMALL);
    }

    private void setupSeekBars() {
        this.titleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change moves the cursor offset at once and redraws the view.
                eraserView.setCursorOffsetDip(progress);
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A single bar serves both uses, the auto threshold and the brush size, with a range of 0
        // to 50.
        this.eraserSeekBar.setMax(50);
        this.eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label also updates on the programmatic setProgress calls in selectMode.
                EerActivity.this.updateSizeLabel();
                // Which value the bar edits depends on the selected mode: the threshold in auto,
                // otherwise the width, whose half becomes the cursor radius. Example: progress 20
                // gives a radius of 10 dip.
                if (autoButton.isSelected()) {
                    autoThreshold = progress;
                } else {
                    eraserWidthDip = progress;
                    eraserView.setCursorRadiusDip(eraserWidthDip / 2.0);
                }
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar in auto mode runs the fill again at the cursor. If autoTouched
                // is set, one eraser step is undone first, so the new threshold applies to the
                // earlier image instead of stacking on the previous fill.
                if (autoButton.isSelected()) {
                    if (autoTouched) {
                        undoEraserStep();
                    }
                    extractRegion();
                }
            }
        });
    }

    /**
     * Must run after setContentView. It leaves every mode and marker button unselected, so no tool
     * is active until selectMode or selectTool picks one.
     */
    private void bindViews() {
        this.backButton = (ImageView) this.findViewById(R.id.back);
        this.titleSeekBar = (SeekBar) this.findViewById(R.id.titSeekBar);
        this.subTitle = (TextView) this.findViewById(R.id.titSub);
        this.doneButton = (TextView) this.findViewById(R.id.done);
        this.frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout);
        this.bgColorButton = (Button) this.findViewById(R.id.bgcolor);
        this.eraserView = (EraserView) this.findViewById(R.id.erImageView);
        this.eraserPanel = (LinearLayout) this.findViewById(R.id.eraserPanel);
        this.keepButton = (Button) this.findViewById(R.id.keepButton);
        this.removeButton = (Button) this.findViewById(R.id.removeButton);
        this.unselectButton = (Button) this.findViewById(R.id.unselectButton);
        this.zoomButton = (Button) this.findViewById(R.id.zoomButton);
        this.undoButton = (Button) this.findViewById(R.id.undoButton);
        this.redoButton = (Button) this.findViewById(R.id.redoButton);
        this.botTitle = (TextView) this.findViewById(R.id.botTit);
        this.eraserSeekBar = (SeekBar) this.findViewById(R.id.eraserSeekBar);
        this.sbValue = (TextView) this.findViewById(R.id.sbValue);
        this.eraserUndoButton = (Button) this.findViewById(R.id.eraserUndo);
        this.eraserRedoButton = (Button) this.findViewById(R.id.eraserRedo);
        this.extractorButton = (Button) this.findViewById(R.id.extractor);
        this.autoButton = (Button) this.findViewById(R.id.auto);
        this.manualButton = (Button) this.findViewById(R.id.manual);
        this.repairButton = (Button) this.findViewById(R.id.repair);
        this.zoomToolButton = (Button) this.findViewById(R.id.zoom);
        this.setClickListeners();
        this.extractorButton.setSelected(false);
        this.autoButton.setSelected(false);
        this.manualButton.setSelected(false);
        this.repairButton.setSelected(false);
        this.zoomToolButton.setSelected(false);
        this.keepButton.setSelected(false);
        this.removeButton.setSelected(false);
        this.unselectButton.setSelected(false);
        this.zoomButton.setSelected(false);
    }

    /**
     * This activity is the click listener for every tool and history button and the touch listener
     * for eraserView, so onClick and onTouch dispatch by view id.
     */
    private void setClickListeners() {
        this.eraserView.setOnTouchListener(this);
        this.keepButton.setOnClickListener(this);
        this.removeButton.setOnClickListener(this);
        this.unselectButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.eraserUndoButton.setOnClickListener(this);
        this.eraserRedoButton.setOnClickListener(this);
        this.extractorButton.setOnClickListener(this);
        this.autoButton.setOnClickListener(this);
        this.manualButton.setOnClickListener(this);
        this.repairButton.setOnClickListener(this);
        this.zoomToolButton.setOnClickListener(this);
    }

    /**
     * Records the current markers as an extractor undo step: it copies them to ARGB_4444, takes a
     * new key, caches the copy, pushes the key onto the head and hands the copy to
     * SaveExtractorUndoTask. The buttons are disabled here and not re-enabled in this method.
     */
    private void runExtractor() {
        this.updateExtractorUndoButtons(false);
        Bitmap bitmap = this.markerBitmap.copy(Bitmap.Config.ARGB_4444, true);
        String key = BitmapStorage.newFileName();
        if (bitmap != null && !TextUtils.isEmpty(key)) {
            this.bitmapCache.put(key, bitmap);
        }
        this.extractorUndoList.add(0, key);
        new SaveExtractorUndoTask(this, bitmap, key).execute();
    }

    /**
     * Redraws the current eraser state at index 0 and throws away any unsaved stroke. Missing
     * bitmaps are read from storage and cached. A state that can't be read leaves the canvas as
     * it is.
     */
    private void restoreEraserState() {
        String key;
        Bitmap bitmap;
        if (this.eraserUndoList.size() > 0) {
            key = this.eraserUndoList.get(0);
            bitmap = this.bitmapCache.get(key);
            if (bitmap == null) {
                bitmap = BitmapStorage.decodeBitmapSafe(BitmapStorage.loadBytes(this, key));
                if (bitmap != null && !TextUtils.isEmpty(key)) {
                    this.bitmapCache.put(key, bitmap);
                }
            }
            if (bitmap == null) {
                return;
            }
            this.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            this.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            this.eraserView.invalidate();
        }
    }

    /**
     * The button icon always uses the opposite shade to the current background.
     */
    private void updateBackground() {
        Resources resources = this.getResources();
        if (this.brightBackground) {
            this.frameLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_bright));
            this.bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_dark, 0, 0);
        } else {
            this.frameLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_dark));
            this.bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_bright, 0, 0);
        }
    }

    private void saveHistory() {
        new RefreshTask(this).execute();
    }

    /**
     * Same steps as restoreEraserState, but it reads the extractor undo head and redraws
     * markerCanvas.
     */
    private void restoreExtractorState() {
        String key;
        Bitmap bitmap;
        if (this.extractorUndoList.size() > 0) {
            key = this.extractorUndoList.get(0);
            bitmap = this.bitmapCache.get(key);
            if (bitmap == null) {
                bitmap = BitmapStorage.decodeBitmapSafe(BitmapStorage.loadBytes(this, key));
                if (bitmap != null && !TextUtils.isEmpty(key)) {
                    this.bitmapCache.put(key, bitmap);
                }
            }
            if (bitmap == null) {
                return;
            }
            this.markerCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            this.markerCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            this.eraserView.invalidate();
        }
    }

    /**
     * Passes the same image uri on and leaves the start of CuttActivity to the interstitial
     * manager.
     */
    private void openCuttActivity() {
        Intent intent = new Intent(this, CuttActivity.class);
        intent.setData(this.imageUri);
        interstitialAd.showThenStart(intent, true);
    }

    /**
     * The fields are set to null after destroy, so a second call does nothing.
     */
    private void releaseAds() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Any click other than auto clears autoTouched, so a later seek bar release will not undo
        // a step after another action.
        if (view.getId() != R.id.auto) {
            this.autoTouched = false;
        }
        this.onToolClicked(view);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setup(bundle);
    }

    @Override
    protected void onDestroy() {
        this.releaseAds();
        super.onDestroy();
    }

    /**
     * Back opens the exit dialog, and returning false without calling super keeps the activity
     * from finishing straight away.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.confirmExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after onCreate, so these saved values replace the defaults set in restoreState; any
     * exception leaves those defaults in place.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        try {
            this.eraserWidthDip = bundle.getDouble("KEY_OF_ERASER_WIDTH_DIP");
            this.autoThreshold = bundle.getDouble("KEY_OF_AUTO_THRESHOLD");
        } catch (Exception exception) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER", this.eraserUndoList);
        bundle.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER", this.eraserRedoList);
        bundle.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR", this.extractorUndoList);
        bundle.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR", this.extractorRedoList);
        bundle.putDouble("KEY_OF_ERASER_WIDTH_DIP", this.eraserWidthDip);
        bundle.putDouble("KEY_OF_AUTO_THRESHOLD", this.autoThreshold);
        bundle.putBoolean("KEY_OF_IS_BRIGHT", this.brightBackground);
        // The saved mode falls back to manual when none of the other mode buttons is selected, and
        // the marker tool falls back to keep in the same way.
        int eraserButtonId = this.manualButton.getId();
        if (this.extractorButton.isSelected()) {
            eraserButtonId = this.extractorButton.getId();
        } else if (this.autoButton.isSelected()) {
            eraserButtonId = this.autoButton.getId();
        } else if (this.repairButton.isSelected()) {
            eraserButtonId = this.repairButton.getId();
        } else if (this.zoomToolButton.isSelected()) {
            eraserButtonId = this.zoomToolButton.getId();
        }
        bundle.putInt("KEY_OF_SELECTED_ERASER_BUTTON_ID", eraserButtonId);
        int extractorButtonId = this.keepButton.getId();
        if (this.removeButton.isSelected()) {
            extractorButtonId = this.removeButton.getId();
        } else if (this.unselectButton.isSelected()) {
            extractorButtonId = this.unselectButton.getId();
        } else if (this.zoomButton.isSelected()) {
            extractorButtonId = this.zoomButton.getId();
        }
        bundle.putInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID", extractorButtonId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() != R.id.erImageView) {
            return false;
        }
        // Every touch on the image clears autoTouched, so a seek bar release after it will not
        // undo an eraser step.
        this.autoTouched = false;
        Boolean result = handleTouchEvent(motionEvent);
        if (result != null) {
            return result;
        }
        // The zoom marker tool is excluded here. In zoom mode touches reach eraserView.dispatchTouch
        // through the last branch.
        if (this.extractorButton.isSelected() && !this.zoomButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The stroke width is the cursor diameter in image pixels, and the first circle
                // uses half of it, so the dot matches later line segments. Example: a cursor
                // radius of 7.5 gives width 15 and a circle of radius 7.5.
                lastRadius = eraserView.getCursorRadiusOnImage() * 2D;
                eraserPaint.setStrokeWidth((float) lastRadius);
                eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                double d = eraserView.getCursorPointXOnImage();
                double d2 = eraserView.getCursorPointYOnImage();
                lastX = d;
                lastY = d2;
                markerCanvas.drawCircle((float) d, (float) d2, (float) lastRadius / 2f, eraserPaint);
                eraserView.invalidate();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                this.eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                double d = this.eraserView.getCursorPointXOnImage();
                double d2 = this.eraserView.getCursorPointYOnImage();
                this.markerCanvas.drawLine((float) this.lastX, (float) this.lastY, (float) d, (float) d2, this.eraserPaint);
                this.eraserView.invalidate();
                this.lastX = d;
                this.lastY = d2;
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger records the marker state and starts RefreshTask.
                this.runExtractor();
                this.saveHistory();
                return true;
            }
            return false;
        }
        // Auto only tracks the cursor while the finger is down; the fill runs once, on ACTION_UP,
        // at the final point.
        if (this.autoButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                this.eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                this.eraserView.invalidate();
                return true;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                this.eraserView.invalidate();
                this.extractRegion();
                return true;
            }
            return false;
        }
        if (this.manualButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.lastRadius = this.eraserView.getCursorRadiusOnImage() * 2D;
                this.clearPaint.setStrokeWidth((float) this.lastRadius);
                this.eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                double d = this.eraserView.getCursorPointXOnImage();
                double d2 = this.eraserView.getCursorPointYOnImage();
                this.lastX = d;
                this.lastY = d2;
                // With CLEAR, the circle makes the pixels under the cursor transparent at once,
                // before any move.
                this.workingCanvas.drawCircle((float) d, (float) d2, (float) this.lastRadius / 2.0f, this.clearPaint);
                this.eraserView.invalidate();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                this.eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                double d = this.eraserView.getCursorPointXOnImage();
                double d2 = this.eraserView.getCursorPointYOnImage();
                this.workingCanvas.drawLine((float) this.lastX, (float) this.lastY, (float) d, (float) d2, this.clearPaint);
                this.eraserView.invalidate();
                this.lastX = d;
                this.lastY = d2;
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The finished stroke becomes an undo step only when the finger lifts.
                this.saveEraserUndo();
                return true;
            }
            return false;
        }
        if (this.repairButton.isSelected()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.lastRadius = this.eraserView.getCursorRadiusOnImage() * 2D;
                this.whitePaint.setStrokeWidth((float) this.lastRadius);
                this.eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                double d = this.eraserView.getCursorPointXOnImage();
                double d2 = this.eraserView.getCursorPointYOnImage();
                this.lastX = d;
                this.lastY = d2;
                // On a down event lastX equals d, so the rect is just the circle's bounding
                // square. Example: d 50 with diameter 20 gives left 40 and right 60, clamped to 0
                // and imageWidth.
                this.dirtyRect.set(
                        (int) Math.max(0.0, Math.min(d, this.lastX) - this.lastRadius / 2.0)
                        , (int) Math.max(0.0, Math.min(d2, this.lastY) - this.lastRadius / 2.0)
                        , (int) Math.ceil(Math.min(this.imageWidth, Math.max(d, this.lastX) + this.lastRadius / 2.0))
                        , (int) Math.ceil(Math.min(this.imageHeight, Math.max(d2, this.lastY) + this.lastRadius / 2.0))
                );
                // Repair steps: clear the scratch, copy the working rect through alphaPaint, paint
                // the brush white, bring the original in with SRC_IN, then overwrite the working
                // rect with SRC. SRC_IN has to come after the brush so the brushed area is
                // included.
                this.tempCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                this.tempCanvas.drawBitmap(this.workingBitmap, this.dirtyRect, this.dirtyRect, this.alphaPaint);
                this.tempCanvas.drawCircle((float) d, (float) d2, (float) this.lastRadius / 2.0f, this.whitePaint);
                this.tempCanvas.drawBitmap(this.originalBitmap, this.dirtyRect, this.dirtyRect, this.srcInPaint);
                this.workingCanvas.drawBitmap(this.eraserMaskBitmap, this.dirtyRect, this.dirtyRect, this.srcPaint);
                this.eraserView.invalidate();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                this.eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
                double d = this.eraserView.getCursorPointXOnImage();
                double d2 = this.eraserView.getCursorPointYOnImage();
                // Covers the segment from the previous point to this one, padded by half the
                // stroke width and clamped to the image. Only this rect is recomposited, so right
                // and bottom, which are exclusive, are rounded up to take in partly covered pixels.
                this.dirtyRect.set(
                        (int) Math.max(0.0, Math.min(d, this.lastX) - this.lastRadius / 2.0)
                        , (int) Math.max(0.0, Math.min(d2, this.lastY) - this.lastRadius / 2.0)
                        , (int) Math.ceil(Math.min(this.imageWidth, Math.max(d, this.lastX) + this.lastRadius / 2.0))
                        , (int) Math.ceil(Math.min(this.imageHeight, Math.max(d2, this.lastY) + this.lastRadius / 2.0))
                );
                this.tempCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                this.tempCanvas.drawBitmap(this.workingBitmap, this.dirtyRect, this.dirtyRect, this.alphaPaint);
                // Same composition as on down, but with a segment from the previous point in place
                // of a circle.
                this.tempCanvas.drawLine((float) this.lastX, (float) this.lastY, (float) d, (float) d2, this.whitePaint);
                this.tempCanvas.drawBitmap(this.originalBitmap, this.dirtyRect, this.dirtyRect, this.srcInPaint);
                this.workingCanvas.drawBitmap(this.eraserMaskBitmap, this.dirtyRect, this.dirtyRect, this.srcPaint);
                this.eraserView.invalidate();
                this.lastX = d;
                this.lastY = d2;
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.saveEraserUndo();
                return true;
            }
            return false;
        } else if (this.zoomToolButton.isSelected() || this.zoomButton.isSelected()) {
            return this.eraserView.dispatchTouch(motionEvent);
        } else {
            return false;
        }
    }

    /**
     * Takes the eraser snapshot after a stroke: an ARGB_4444 copy of workingBitmap whose new key
     * goes to the undo head, cached and passed to SaveUndoTask. The buttons are disabled here and
     * not re-enabled in this method.
     */
    public void saveEraserUndo() {
        this.updateEraserUndoButtons(false);
        Bitmap bitmap = this.workingBitmap.copy(Bitmap.Config.ARGB_4444, true);
        String key = BitmapStorage.newFileName();
        this.eraserUndoList.add(0, key);
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            this.bitmapCache.put(key, bitmap);
        }
        new SaveUndoTask(this, bitmap, key).execute();
    }

    /**
     * The id picks the mode, and t is the marker tool re-selected when the id is the extractor.
     * Leaving the extractor does not clear extracting; onToolClicked calls resetEditor first for
     * that. Other modes hide the marker panel, and an unknown id only redraws.
     */
    public final void selectMode(int id, int t) {
        if (id == this.extractorButton.getId()) {
            this.extractorButton.setSelected(true);
            this.autoButton.setSelected(false);
            this.manualButton.setSelected(false);
            this.repairButton.setSelected(false);
            this.zoomToolButton.setSelected(false);
            // The setup for entering the extractor runs only on entry: marker-size label and
            // value, eraser history disabled, and autoBaseBitmap shown as the original.
            if (!this.extracting) {
                this.extracting = true;
                this.botTitle.setText(this.getResources().getString(R.string.Marker_Size));
                this.eraserSeekBar.setProgress((int) this.eraserWidthDip);
                this.updateSizeLabel();
                this.updateEraserUndoButtons(false);
                if (this.autoBaseBitmap == null) {
                    this.autoBaseBitmap = this.workingBitmap.copy(Bitmap.Config.ARGB_4444, true);
                }
                this.eraserView.setOriginalBitmap(this.autoBaseBitmap);
            }
            this.setPanelVisible(true);
            this.selectTool(t);
        } else {
            boolean seekBarsEnabled;
            if (id == this.autoButton.getId()) {
                this.extractorButton.setSelected(false);
                this.autoButton.setSelected(true);
                this.manualButton.setSelected(false);
                this.repairButton.setSelected(false);
                this.zoomToolButton.setSelected(false);
                this.botTitle.setText(this.getResources().getString(R.string.tosc));
                // For auto the shared bar shows the threshold, and the other modes load the width
                // into it.
                this.eraserSeekBar.setProgress((int) this.autoThreshold);
                this.updateSizeLabel();
                this.eraserView.setMode(1);
                this.eraserView.setShowOriginal(false);
                seekBarsEnabled = true;
            } else if (id == this.manualButton.getId()) {
                this.extractorButton.setSelected(false);
                this.autoButton.setSelected(false);
                this.manualButton.setSelected(true);
                this.repairButton.setSelected(false);
                this.zoomToolButton.setSelected(false);
                this.botTitle.setText(this.getResources().getString(R.string.Manual_Size));
                this.eraserSeekBar.setProgress((int) this.eraserWidthDip);
                this.updateSizeLabel();
                this.eraserView.setMode(2);
                this.eraserView.setShowOriginal(false);
                seekBarsEnabled = true;
            } else if (id == this.repairButton.getId()) {
                this.extractorButton.setSelected(false);
                this.autoButton.setSelected(false);
                this.manualButton.setSelected(false);
                this.repairButton.setSelected(true);
                this.zoomToolButton.setSelected(false);
                this.botTitle.setText(this.getResources().getString(R.string.Repair_Size));
                this.eraserSeekBar.setProgress((int) this.eraserWidthDip);
                this.updateSizeLabel();
                this.eraserView.setMode(3);
                this.eraserView.setShowOriginal(true);
                seekBarsEnabled = true;
            } else if (id == this.zoomToolButton.getId()) {
                this.extractorButton.setSelected(false);
                this.autoButton.setSelected(false);
                this.manualButton.setSelected(false);
                this.repairButton.setSelected(false);
                this.zoomToolButton.setSelected(true);
                this.eraserView.setMode(4);
                seekBarsEnabled = false;
            } else {
                this.eraserView.invalidate();
                return;
            }
            this.setSeekBarsEnabled(seekBarsEnabled);
            this.setPanelVisible(false);
        }
        this.eraserView.invalidate();
    }

    /**
     * Passing false disables both buttons. Passing true enables each one by its list size, but not
     * while extracting. The undo label shows size minus 1 because the head is the current state.
     * Example: [c, b, a] shows 2.
     */
    public void updateEraserUndoButtons(boolean enabled) {
        if (enabled) {
            if (this.eraserUndoList.size() > 1 && !this.extracting) {
                this.eraserUndoButton.setEnabled(true);
                this.eraserUndoButton.setText(String.valueOf(this.eraserUndoList.size() - 1));
            } else {
                this.eraserUndoButton.setEnabled(false);
                this.eraserUndoButton.setText(this.getResources().getString(R.string.Undo));
            }
            if (this.eraserRedoList.size() > 0 && !this.extracting) {
                this.eraserRedoButton.setEnabled(true);
                this.eraserRedoButton.setText(String.valueOf(this.eraserRedoList.size()));
            } else {
                this.eraserRedoButton.setEnabled(false);
                this.eraserRedoButton.setText(this.getResources().getString(R.string.Redo));
            }
            return;
        } else {
            this.eraserUndoButton.setEnabled(false);
            this.eraserRedoButton.setEnabled(false);
            return;
        }
    }

    /**
     * Steps back one eraser state for good: it draws entry 1, removes the head and deletes its
     * file through DeleteFileTask, and nothing goes onto the redo list. It does not redraw the
     * view or update the buttons, and it returns without change if entry 1 cannot be read.
     */
    public void undoEraserStep() {
        if (this.eraserUndoList.size() > 1) {
            String key = this.eraserUndoList.get(1);
            Bitmap bitmap = this.bitmapCache.get(key);
            if (bitmap == null) {
                bitmap = BitmapStorage.decodeBitmapSafe(BitmapStorage.loadBytes(this, key));
                if (bitmap == null) {
                    return;
                }
                if (bitmap != null && !TextUtils.isEmpty(key)) {
                    this.bitmapCache.put(key, bitmap);
                }
            }
            this.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            this.workingCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            new DeleteFileTask(this, this.eraserUndoList.remove(0)).execute();
        }
    }

    /**
     * Same rules as updateEraserUndoButtons, except the extracting state does not block these
     * buttons.
     */
    public void updateExtractorUndoButtons(boolean enabled) {
        if (enabled) {
            if (this.extractorUndoList.size() > 1) {
                this.undoButton.setEnabled(true);
                this.undoButton.setText(String.valueOf(this.extractorUndoList.size() - 1));
            } else {
                this.undoButton.setEnabled(false);
                this.undoButton.setText(this.getResources().getString(R.string.Undo));
            }
            if (this.extractorRedoList.size() > 0) {
                this.redoButton.setEnabled(true);
                this.redoButton.setText(String.valueOf(this.extractorRedoList.size()));
            } else {
                this.redoButton.setEnabled(false);
                this.redoButton.setText(this.getResources().getString(R.string.Redo));
            }
            return;
        } else {
            this.undoButton.setEnabled(false);
            this.redoButton.setEnabled(false);
            return;
        }
    }

    final void updateSizeLabel() {
        int progress = this.eraserSeekBar.getProgress();
        // A single digit gets a leading space, for example 7 shows as " 7".
        this.sbValue.setText(progress < 10 ? " " + progress : String.valueOf(progress));
    }

    final void extractRegion() {
        // The cursor position on the image is cut to whole pixels before the bounds and alpha
        // checks.
        int x = (int) this.eraserView.getCursorPointXOnImage();
        int y = (int) this.eraserView.getCursorPointYOnImage();
        Rect rect = this.eraserView.getVisibleRectOnImage();
        if (rect != null) {
            int left = rect.left;
            int top = rect.top;
            int right = rect.right;
            int bottom = rect.bottom;
            int width = right - left;
            int height = bottom - top;
            // The fill runs only when the visible rect is non-empty, the point lies at least one
            // pixel inside it on every side, and the pixel under the cursor is not already
            // transparent. For example, with left 0 and right 100, x must be between 1 and 99.
            if (width != 0 && height != 0 && x >= left + 1 && y >= top + 1 && x <= right - 1 && y <= bottom - 1 && Color.alpha(this.workingBitmap.getPixel(x, y)) != 0) {
                // The arguments are passed in the order width, y, top, x, left, height.
                new FloodFillTask(this, width, y, top, x, left, height).execute();
            }
        }
    }

    /**
     * Reads both bitmaps row by row with stride width, so markerBitmap must be at least as large
     * as autoBaseBitmap or getPixels throws. Each array holds width × height ints, for example
     * 2000 × 1500 gives 3,000,000 ints (12 MB) per array. The pixel array is written into
     * workingBitmap whatever the result, and the result is returned and recorded.
     */
    public final boolean runWaterShed() {
        int width = this.autoBaseBitmap.getWidth();
        int height = this.autoBaseBitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] markers = new int[width * height];
        this.autoBaseBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        this.markerBitmap.getPixels(markers, 0, width, 0, 0, width, height);
        boolean done = this.waterShedHelper.nativeWaterShed(pixels, markers, width, height);
        this.workingBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        this.waterShedDone = done;
        return done;
    }

    /**
     * Leaves the extractor. extracting must be cleared before updateEraserUndoButtons(true), which
     * keeps the buttons disabled while it is set. A watershed result is kept as an eraser undo
     * step before the original bitmap is put back and ResetEditorTask starts.
     */
    final void resetEditor() {
        this.extracting = false;
        if (this.waterShedDone) {
            this.waterShedDone = false;
            this.saveEraserUndo();
        }
        this.updateEraserUndoButtons(true);
        this.eraserView.setOriginalBitmap(this.originalBitmap);
        new ResetEditorTask(this).execute();
    }

    /**
     * Both the back button and the hardware back key use this; the positive button goes on to
     * CuttActivity, and cancel does nothing.
     */
    public final void confirmExit() {
        new AlertDialog.Builder(new ContextThemeWrapper(EerActivity.this, R.style.AppAlertDialog))
                .setTitle(getResources().getText(R.string.dialog_title_stop_editing))
                .setMessage(getResources().getText(R.string.dialog_message_stop_editing))
                .setPositiveButton(getResources().getText(R.string.stop_editing),
                        this::onConfirmExit
                )
                .setNegativeButton(getResources().getText(R.string.cancel),
                        new NoOpClickListener()).show();
    }

}
