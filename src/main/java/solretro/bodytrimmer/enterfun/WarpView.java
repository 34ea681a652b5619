/*
 * Lets the user reshape a bitmap by moving the vertices of a square mesh laid over it and
 * rendering that mesh with Canvas.drawBitmapMesh. After setWarpBitmap copies the image and builds
 * the mesh, onTouchEvent maps each touch into bitmap coordinates and, depending on mode, pulls
 * interior vertices toward the touch, pushes them away, drags them along recent motion, or moves
 * them back toward their starting places. onDraw fits the image into the view, draws the deformed
 * mesh, paints white bars over the unused margins, and can overlay the grid and an animated brush
 * circle. getWarpBitmap renders the current deformation at the source size. setWarpBitmap must run
 * before touches can deform anything and before getWarpBitmap is called.
 */
package solretro.bodytrimmer.enterfun;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends ImageView {
    public WarpView(Context context) {
        super(context);
        // Each constructor sizes the mesh as a square of Bodyshape_Editor_Home.width1 / 6 cells
        // per side, reading that static field at construction time.
        initGrid(Bodyshape_Editor_Home.width1 / 6, Bodyshape_Editor_Home.width1 / 6);
    }

    /**
     * Float copy of gridSize, so buildMesh divides in floating point rather than in integers.
     */
    float gridSizeFloat = 0;
    public boolean showGrid ;
    float lastShift = 0;
    public boolean showBrush = false;
    /**
     * Brush circle radius, set by the radius animators and drawn after the fit transform, so it is
     * in bitmap units.
     */
    int radius;
    /**
     * Latest touch in bitmap coordinates; the deformation loops and the brush circle both use
     * these.
     */
    float touchX, touchY;
    /**
     * Recent touch positions for mode 2, capped at ten and cleared on each ACTION_DOWN.
     */
    private List<PointF> touchHistory;

    private int gridSize; // Số lượng ô lưới mỗi chiều
    private int gridRows;
    /**
     * Floats per mesh row: with gridRows equal to gridSize, (n + 1) + (n + 1) equals two floats
     * for each of the n + 1 vertices in a row, which is how the loops step from row to row.
     */
    private int rowStride;
    private int cellCount;
    private int vertexCount;
    private Paint gridPaint;
    private Paint clearPaint;
    private Paint brushPaint;
    private Paint marginPaint;
    private Bitmap warpBitmap;
    private Bitmap sourceBitmap;
    private float[] originalPoints; // Tọa độ ban đầu của lưới
    private float[] displayPoints;  // Tọa độ hiện tại của lưới
    /**
     * After buildMesh this refers to the same array as displayPoints, so every write through
     * warpPoints changes what onDraw and getWarpBitmap render.
     */
    private float[] warpPoints;
    RectF rectF;
    private int gridTouchX;
    private int gridTouchY;
    /**
     * Created as the identity in initGrid and not changed in this class, so mapPoints in
     * onTouchEvent leaves coordinates as they are.
     */
    private Matrix viewMatrix;
    /**
     * Fit-to-view scale and centring offsets are recomputed on every onDraw and reused by
     * onTouchEvent to turn view touches into bitmap coordinates.
     */
    private float scale;
    /**
     * Selects the touch behaviour: 0 pulls vertices toward the touch, 1 pushes them away, 2 drags
     * them with recent motion, 3 restores them; initGrid sets 2.
     */
    private int mode;
    private float offsetX;
    private float offsetY;
    public WarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGrid(Bodyshape_Editor_Home.width1 / 6, Bodyshape_Editor_Home.width1 / 6);
    }

    public WarpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGrid(Bodyshape_Editor_Home.width1 / 6, Bodyshape_Editor_Home.width1 / 6);
    }

    /**
     * Resets mesh state for a grid of the given size; vertex arrays hold x, y pairs in row-major
     * order, so vertex (x, y) sits at float index 2 * (y * (gridSize + 1) + x). For 4 by 4 cells
     * there are 25 vertices and 50 floats. The arrays are only allocated here and are filled by
     * buildMesh once a bitmap is set.
     */
    private void initGrid(int columns, int rows) {
        gridSizeFloat = columns;
        displayPoints = null;
        originalPoints = null;
        warpPoints = null;
        touchHistory = null;
        viewMatrix = null;
        rectF = null;
        gridSize = columns;
        gridRows = rows;
        rowStride = (gridSize + 1) + (gridRows + 1);
        cellCount = columns;
        vertexCount = (gridSize + 1) * (gridRows + 1); // Số điểm giao nhau (điểm lưới)
        mode = 2;
        showGrid = false;
        displayPoints = new float[vertexCount * 2]; // Mỗi điểm có tọa độ x, y
        originalPoints = new float[vertexCount * 2];

        viewMatrix = new Matrix();
        offsetX = 0;
        offsetY = 0;
        rectF = new RectF();
        touchHistory = new ArrayList<PointF>();
        gridTouchX = -9999;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setWarpBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.sourceBitmap.setHasAlpha(true);
        initPaints();
    }
    public Bitmap getWarpBitmap(){
        // Renders the current mesh into a new bitmap of the source size with no view scaling or
        // offset, so the output matches the source dimensions; each call allocates a fresh bitmap
        // and replaces the warpBitmap field.
        warpBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(warpBitmap).drawBitmapMesh(sourceBitmap, gridSize, gridSize, displayPoints, 0, null, 0, null);
        return warpBitmap;
    }
    public final void initPaints() {
        setFocusable(true);

        // Khởi tạo Paint để vẽ các đường lưới
        gridPaint = new Paint();
        gridPaint.setColor(Color.BLACK); // Màu của lưới
        gridPaint.setStrokeCap(Paint.Cap.ROUND); // Kiểu đầu đường nét
        gridPaint.setStrokeJoin(Paint.Join.ROUND); // Kiểu nối đường nét

        // Paint dùng để vẽ toàn bộ bitmap trong suốt (xóa)
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Paint dùng cho các vùng trắng ngoài bitmap
        marginPaint = new Paint();
        marginPaint.setColor(Color.WHITE);
        marginPaint.setStyle(Paint.Style.FILL); // Toàn bộ khu vực được vẽ kín


        // Cấu hình brush
        brushPaint = new Paint();
        brushPaint.setStrokeWidth(2f); // Độ dày viền
        brushPaint.setStyle(Paint.Style.STROKE); // Không tô kín
        brushPaint.setColor(Color.GREEN); // Màu vòng tròn
        brushPaint.setAntiAlias(true);
        // Runs last because it reads sourceBitmap, and it resets both vertex arrays to the
        // undeformed grid.
        buildMesh();
    }
    /**
     * Spaces vertices evenly across the bitmap: with a 600-pixel-wide bitmap and gridSize 100,
     * column x sits at 600 * x / 100, so x = 1 gives 6 and x = 100 gives 600, the right edge.
     * originalPoints keeps this layout for restore mode.
     */
    private void buildMesh() {
        final float bitmapWidth = sourceBitmap.getWidth();
        final float bitmapHeight = sourceBitmap.getHeight();

        int index = 0;
        for (int y = 0; y <= gridSize; y++) {
            final float fy = bitmapHeight * y / gridSizeFloat;
            for (int x = 0; x <= gridSize; x++) {
                final float fx = bitmapWidth * x / gridSizeFloat;
                // Đặt vị trí mặc định của các điểm
                setPoint(displayPoints, index, fx, fy);
                setPoint(originalPoints, index, fx, fy);
                index++;
                warpPoints = displayPoints;
            }
        }
    }
    public void setMode(int mode){
        this.mode = mode;
    }
    private static void setPoint(float[] arr, int index, float x, float y) {
        // Converts the vertex index to its float offset, since each vertex occupies two slots.
        index *= 2;
        arr[index + 0] = x;
        arr[index + 1] = y;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Checking clearPaint as well as the bitmap ensures initPaints has run before any paint is
        // used.
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && clearPaint != null) {
            int canvasWidth = getWidth();
            int canvasHeight = getHeight();
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            // Tính scale và offset
            scale = Math.min((float) canvasWidth / bitmapWidth, (float) canvasHeight / bitmapHeight);
            offsetX = (canvasWidth - bitmapWidth * scale) / 2f;
            offsetY = (canvasHeight - bitmapHeight * scale) / 2f;
            Matrix matrixView = new Matrix();
            matrixView.postScale(scale, scale);
            matrixView.postTranslate(offsetX, offsetY);
            // Everything drawn after this is in bitmap coordinates, which is why the mesh, grid
            // and brush use bitmap-space values directly.
            canvas.concat(matrixView);
            // Passing gridSize for both mesh width and height matches the square grid from
            // buildMesh, which needs (gridSize + 1) squared vertex pairs as allocated in initGrid.
            canvas.drawBitmapMesh(sourceBitmap, gridSize, gridSize, displayPoints, 0, null, 0, null);
            //==============================================================
            Matrix matrixInverse = new Matrix(matrixView);
            matrixInverse.invert(matrixInverse);
            // Khu vực trái
            rectF.set(0f, 0f, offsetX, canvasHeight);
            matrixInverse.mapRect(rectF);
            canvas.drawRect(rectF, marginPaint);
            // Khu vực phải
            rectF.set(canvasWidth - offsetX, 0f, canvasWidth, canvasHeight);
            matrixInverse.mapRect(rectF);
            canvas.drawRect(rectF, marginPaint);
            // Khu vực trên
            rectF.set(0f, 0f, canvasWidth, offsetY);
            matrixInverse.mapRect(rectF);
            canvas.drawRect(rectF, marginPaint);
            // Khu vực dưới
            rectF.set(0f, canvasHeight - offsetY, canvasWidth, canvasHeight);
            matrixInverse.mapRect(rectF);
            canvas.drawRect(rectF, marginPaint);

            if(showGrid){
                // **Vẽ lại đường lưới**
                int nw = 1; // width
                // Draws the horizontal segments, linking each vertex to the next one in the same
                // row.
                for (int i = 0; i < displayPoints.length - 2; i += 2) {
                    // Skips every (gridSize + 1)th segment, the jump from one row's last vertex to
                    // the next row's first.
                    if(nw % (gridSize + 1) != 0){
                        canvas.drawLine(displayPoints[i],displayPoints[i + 1],displayPoints[i + 2],displayPoints[i + 3],gridPaint);
                    }
                    nw++;
                }
                int nh = 1;
                for(int i = 0; i < displayPoints.length - 203; i += 2){
                    int column = nh % 101;
                    nh++;
                }

                // drawPoints reads the array as x, y pairs, marking every vertex including the
                // pinned border ones.
                canvas.drawPoints(displayPoints, gridPaint);  // Vẽ các điểm của lưới
            }

        }
        // The circle uses whatever transform the canvas has at this point, bitmap space when a
        // bitmap is present; invalidate here requests another frame for as long as showBrush stays
        // true.
        if (showBrush) {
            canvas.drawCircle(touchX, touchY, radius, brushPaint);
            invalidate();
        }
    }
    /**
     * Moves each interior vertex a fraction alpha of the way back to its place in originalPoints,
     * with alpha 1 at the touch falling linearly to 0 at gridSize / 2 bitmap units away. With
     * gridSize 100, a vertex 25 units from the touch gets alpha 0.5 and closes half its gap; one
     * 50 or more units away is left alone.
     */
    private void applyRestore(float touchX, float touchY){
        if(this.warpPoints != null){
            float[] points = warpPoints;
            // The range and skips pin the border: for gridSize 4, rowStride is 10, so i runs from
            // 10 to 38, rows 0 and 4 are never reached, and i % 10 of 0 or 8 skips the first and
            // last vertex of each row.
            int startIndex = rowStride; // Bỏ qua hàng tiêu đề
            int endIndex = rowStride * gridSize; // Đến gần cuối
            for (int i = startIndex; i < endIndex; i+=2) {
                if (i % rowStride == 0 || i % rowStride == (gridRows + gridSize)) {
                    continue;
                }
                int xIndex = i + 0;
                int yIndex = i + 1;

                float x = points[xIndex];
                float y = points[yIndex];

                float dx = touchX - x;
                float dy = touchY - y;

                float dxStart = originalPoints[xIndex] - x;
                float dyStart = originalPoints[yIndex] - y;

                double dist = Math.sqrt(dx * dx + dy * dy);
                // gridSize / 2 is integer division, so for gridSize 5 the falloff radius is 2, not
                // 2.5.
                float alpha = (float)(1.0 - dist / (gridSize/2));// mở rộng điểm giãn
                if (alpha < 0f) {
                    alpha = 0f;
                }

                points[xIndex] = x + alpha * dxStart;
                points[yIndex] = y + alpha * dyStart;
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new gesture discards the old motion history, so mode 2 measures movement from this
        // touch onward.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            touchHistory.clear();
        }
        // View to bitmap coordinates using the scale and offsets from the last onDraw: with scale
        // 2 and offsets 0 and 420, a touch at (540, 700) becomes (270, 140).
        float[] data = {((-offsetX / scale) + (event.getX() / scale)), ((-offsetY / scale) + (event.getY() / scale))};
        viewMatrix.mapPoints(data);
        gridTouchY = (int) data[1];
        gridTouchX = (int) data[0];
        touchX = data[0];
        touchY = data[1];
        if(mode == 1){
            // The brush circle grows from radius 0 to the touch's bitmap y value over 500 ms, with
            // BrushRadiusListener and BrushVisibilityListener driving radius and showBrush.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, gridTouchY);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new BrushRadiusListener(this));
            valueAnimator.addListener(new BrushVisibilityListener(this));
            valueAnimator.start();
            // Pushes each interior vertex within the falloff away from the touch by 5% of its
            // offset scaled by alpha, on every event whatever its action: a vertex 20 units away
            // with alpha 0.6 moves 0.05 * 0.6 * 20 = 0.6 units.
            if (warpPoints != null) {
                final float[] points = warpPoints;
                int startIndex = rowStride; // Bỏ qua hàng tiêu đề
                int endIndex = rowStride * gridSize; // Đến gần cuối
                for (int i = startIndex; i < endIndex; i+=2) {
                    if (i % rowStride == 0 || i % rowStride == (gridRows + gridSize)) {
                        continue;
                    }
                    int xIndex = i + 0;
                    int yIndex = i + 1;

                    float x = points[xIndex];
                    float y = points[yIndex];

                    float dx = touchX - x;
                    float dy = touchY - y;

                    double distance = Math.sqrt(dx * dx + dy * dy);
                    float alpha = (float) (1.0 - distance / (gridSize / 2));
                    if (alpha < 0f) {
                        alpha = 0f;
                    }

                    float inertia = 0.05f; // Hệ số quán tính
                    float shiftX = inertia * alpha * dx;
                    float shiftY = inertia * alpha * dy;

                    lastShift = shiftX;
                    warpPoints[xIndex] = x - shiftX;
                    warpPoints[yIndex] = y - shiftY;
                }
            }
        }
        // Same falloff and 5% step as mode 1 with the sign reversed, so vertices near the touch
        // move toward it on every event, ACTION_UP included.
        if(mode == 0){
            // Tọa độ tương đối của touch
            // Kiểm tra nếu `warpPoints` khác null
            if (warpPoints != null) {
                float[] points = warpPoints;
                int startIndex = rowStride; // Bỏ qua hàng tiêu đề
                int endIndex = rowStride * gridSize; // Đến gần cuối
                for (int i = startIndex; i < endIndex;i+=2) {
                    if (i % rowStride == 0 || i % rowStride == (gridRows + gridSize)) {
                        continue;
                    }
                    int xIndex = i + 0;
                    int yIndex = i + 1;

                    float x = points[xIndex];
                    float y = points[yIndex];

                    float dx = touchX - x;
                    float dy = touchY - y;

                    double distance = Math.sqrt(dx * dx + dy * dy);
                    float alpha = (float) (1.0 - distance / (gridSize/2));// mở rộng điểm
                    if (alpha < 0f) {
                        alpha = 0f;
                    }
                    float inertia = 0.05f;
                    float shiftX = inertia * alpha * dx;
                    float shiftY = inertia * alpha * dy;
                    warpPoints[xIndex] = x + shiftX;
                    warpPoints[yIndex] = y + shiftY;
                    lastShift = shiftX;
                }
            }
        }
        if (mode == 2) {
            if (warpPoints != null) {
                // Keeps at most the ten most recent positions by dropping the oldest once the list
                // exceeds ten.
                touchHistory.add(new PointF(touchX, touchY));
                if (touchHistory.size() > 10) {
                    touchHistory.remove(0);
                }
                // The first event after ACTION_DOWN leaves one entry, so dragging starts only from
                // the second event.
                if (touchHistory.size() >= 2) {
                    float oldX = touchHistory.get(0).x;
                    float oldY = touchHistory.get(0).y;
                    float totalDx = 0f;
                    float totalDy = 0f;
                    // Summing consecutive steps telescopes to last minus first, and dividing by
                    // the entry count rather than the step count damps it: ten positions moving 3
                    // units each give a total of 27 and an average of 2.7.
                    for (int i = 1; i < touchHistory.size(); i++) {
                        float currentX = touchHistory.get(i).x;
                        float currentY = touchHistory.get(i).y;
                        totalDx += currentX - oldX;
                        totalDy += currentY - oldY;
                        oldX = currentX;
                        oldY = currentY;
                    }
                    float avgDx = totalDx / touchHistory.size();
                    float avgDy = totalDy / touchHistory.size();
                    float[] pts = warpPoints;
                    int startIdx = rowStride;
                    int endIdx = rowStride * gridSize;
                    for (int i = startIdx; i < endIdx; i += 2) {
                        if (i % rowStride == 0 || i % rowStride == (gridRows + gridSize)) {
                            continue;
                        }
                        int xIdx = i + 0;
                        int yIdx = i + 1;
                        float cx = pts[xIdx];
                        float cy = pts[yIdx];
                        float dx = touchX - cx;
                        float dy = touchY - cy;
                        double distance = Math.sqrt(dx * dx + dy * dy);
                        float alpha = (float) (1.0 - distance / (gridSize / 2));
                        if (alpha < 0f) {
                            alpha = 0f;
                        }
                        // Vertices near the touch follow half the averaged motion: at the touch
                        // alpha is 1, so a 2.7-unit average moves a vertex 1.35 units, fading to
                        // nothing at the falloff edge.
                        float factor = alpha * 0.5f;
                        warpPoints[xIdx] = cx + avgDx * factor;
                        warpPoints[yIdx] = cy + avgDy * factor;
                    }
                }
            }
            // Modes 2 and 3 hide the brush circle, while mode 0 leaves showBrush as it is.
            showBrush = false;
        }
        if (mode == 3) {
            // Each event brings nearby vertices closer to their original positions, so passing
            // over an area repeatedly restores it further.
            applyRestore(touchX, touchY);

            showBrush = false;
        }
        // Redraws after every event, and returning true keeps the view receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }
    /**
     * Unused; the same brush visibility handling as BrushVisibilityListener.
     */
    class SpareBrushVisibilityListener implements Animator.AnimatorListener{
        final WarpView warpView;

        SpareBrushVisibilityListener(WarpView warpView) {
            this.warpView = warpView;
        }

        @Override
        public final void onAnimationStart(Animator animator) {
            warpView.showBrush = true;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationRepeat(Animator animator) {
            warpView.showBrush = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            warpView.showBrush = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
            warpView.showBrush = false;
            warpView.invalidate();
        }
    }
    /**
     * Unused; the same radius update as BrushRadiusListener.
     */
    class SpareBrushRadiusListener implements ValueAnimator.AnimatorUpdateListener{
        final WarpView warpView;

        SpareBrushRadiusListener(WarpView warpView) {
            this.warpView = warpView;
        }
        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            warpView.radius = ((Integer) animation.getAnimatedValue());
            warpView.showBrush = true;
            warpView.invalidate();
        }
    }
    /**
     * Shows the brush while the mode 1 radius animation runs and hides it when the animation ends,
     * repeats or is cancelled.
     */
    class BrushVisibilityListener implements Animator.AnimatorListener {
        final WarpView warpView;

        BrushVisibilityListener(WarpView warpView) {
            this.warpView = warpView;
        }

        @Override
        public final void onAnimationStart(Animator animator) {
            warpView.showBrush = true;
            warpView.invalidate();
        }
        @Override
        public final void onAnimationRepeat(Animator animator) {
            warpView.showBrush = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            warpView.showBrush = false;
            warpView.invalidate();
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
            warpView.showBrush = false;
            warpView.invalidate();
        }
    }
    /**
     * Copies each animated integer into radius, so the circle grows from 0 toward the animator's
     * target over its duration.
     */
    class BrushRadiusListener implements ValueAnimator.AnimatorUpdateListener{
        final WarpView warpView;

        BrushRadiusListener(WarpView warpView) {
            this.warpView = warpView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            warpView.radius = ((Integer) animation.getAnimatedValue());
            warpView.showBrush = true;
            warpView.invalidate();
        }
    }
}
