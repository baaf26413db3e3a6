/*
 * Draws a 3x3 grid of dots and turns a finger drag across it into an ordered list of cells.
 * onTouchEvent feeds every touch point, including batched history points, to handlePoint.
 * handlePoint maps the point to a cell with cellAt and appends new cells through addCell, filling
 * in a skipped middle cell on the way. mPattern and mSelected hold the same selection, one in
 * order and one by position, and clearPattern resets them together. onDraw reads them, with
 * mDisplayMode and the last touch point, to draw the line and dots. Listeners only ever get copies
 * of the pattern.
 */
package com.quavito.library.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture grid. Dragging across the dots builds a pattern; lifting the finger reports it.
 */
public class LockPatternView extends View {

    private static final int COLOR_NORMAL = 0xFFBDBDBD;
    private static final int COLOR_CORRECT = 0xFF1E88E5;
    private static final int COLOR_WRONG = 0xFFE53935;
    /**
     * Fraction of a grid square around each dot's centre that counts as a hit. The gap between hit
     * zones lets a drag pass near a dot without taking it.
     */
    private static final float HIT_FACTOR = 0.7f;

    /**
     * A cell of the grid. Cells are shared, so one row and column always give the same object.
     */
    public static final class Cell {
        /**
         * All nine cells are built once here, so cells from of can be compared by identity.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Rows and columns outside 0..2 throw instead of returning null.
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Selected cells in the order they were taken. There are at most 9, since a cell already
     * marked in mSelected is never added again.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * Indexed [row][column]; true exactly for the cells in mPattern.
     */
    private final boolean[][] mSelected = new boolean[3][3];
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    /**
     * True from the first hit cell until the finger lifts or the gesture is cancelled; while true,
     * onDraw extends the line to the finger.
     */
    private boolean mPatternInProgress;
    /**
     * Last touch point, used as the free end of the line while a pattern is in progress.
     */
    private float mInProgressX;
    private float mInProgressY;
    /**
     * Size of one of the nine grid squares inside the padding. It is zero until the first size
     * change, and then no touch can hit a cell.
     */
    private float mSquareWidth;
    private float mSquareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * density);
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(4 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    /**
     * Also resets the display mode, so a Wrong colouring lasts only until the pattern is cleared.
     */
    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mSelected) {
            java.util.Arrays.fill(row, false);
        }
        mPatternInProgress = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        mInputEnabled = true;
    }

    public void disableInput() {
        mInputEnabled = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED means the parent sets no limit, so that side takes its size from the other
        // side.
        boolean widthFree = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        boolean heightFree = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int size;
        // The view is always square: 240dp with no limit on either side, otherwise the limited
        // side, or the smaller of the two. For example, a width of exactly 1080 and a height of at
        // most 1500 give 1080 by 1080.
        if (widthFree && heightFree) {
            size = (int) (240 * getResources().getDisplayMetrics().density);
        } else if (widthFree) {
            size = height;
        } else if (heightFree) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 900px view with 30px padding on every side gives squares of 280px.
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a drag that started on the grid.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A new touch always starts a fresh pattern.
                clearPattern();
                handlePoint(event.getX(), event.getY());
                // If the first touch missed every dot, no pattern has started, and the listener is
                // told the grid is empty.
                if (!mPatternInProgress && mListener != null) {
                    mListener.onPatternCleared();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last move event are handled in order, so a fast drag
                // doesn't skip a dot.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handlePoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handlePoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cells reports nothing.
                if (!mPattern.isEmpty()) {
                    // Ending the pattern stops onDraw from drawing the line to the finger. The
                    // cells stay selected until the next touch or clearPattern.
                    mPatternInProgress = false;
                    invalidate();
                    if (mListener != null) {
                        mListener.onPatternDetected(new ArrayList<>(mPattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears only a pattern that is still in progress; after a lift, the shown
                // pattern is kept.
                if (mPatternInProgress) {
                    clearPattern();
                    if (mListener != null) {
                        mListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void handlePoint(float x, float y) {
        mInProgressX = x;
        mInProgressY = y;
        Cell hit = cellAt(x, y);
        // Points off every dot, or on a dot already taken, only move the free end of the line.
        if (hit != null && !mSelected[hit.row][hit.column]) {
            if (!mPatternInProgress) {
                mPatternInProgress = true;
                // The first hit of a gesture resets the colouring to Correct and tells the
                // listener a pattern started.
                mDisplayMode = DisplayMode.Correct;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
            }
            if (!mPattern.isEmpty()) {
                Cell last = mPattern.get(mPattern.size() - 1);
                int dr = hit.row - last.row;
                int dc = hit.column - last.column;
                // When both steps are even, the move jumped over exactly one dot, and that dot is
                // taken first if still free. For example, (0,0) to (2,2) takes (1,1) and (2,0) to
                // (0,0) takes (1,0), while (0,0) to (1,2) has an odd step and takes nothing.
                if (dr % 2 == 0 && dc % 2 == 0) {
                    Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                    if (!mSelected[middle.row][middle.column]) {
                        addCell(middle);
                    }
                }
            }
            addCell(hit);
        }
        invalidate();
    }

    private void addCell(Cell cell) {
        mSelected[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mListener != null) {
            // The listener gets a copy of the pattern for every added cell, including filled-in
            // middle cells.
            mListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    private Cell cellAt(float x, float y) {
        int row = indexAt(y - getPaddingTop(), mSquareHeight);
        int column = indexAt(x - getPaddingLeft(), mSquareWidth);
        // A point counts only when it is in the hit zone of both its row and its column.
        return row < 0 || column < 0 ? null : Cell.of(row, column);
    }

    private static int indexAt(float offset, float square) {
        if (square <= 0) {
            return -1;
        }
        // For example, with 100px squares the centres are at 50, 150 and 250 and each zone reaches
        // 35px either side, so offset 120 gives index 1 and offset 100 gives -1.
        float hitSize = square * HIT_FACTOR;
        for (int i = 0; i < 3; i++) {
            float center = square * i + square / 2f;
            if (Math.abs(offset - center) <= hitSize / 2f) {
                return i;
            }
        }
        return -1;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selected dots and the line use COLOR_CORRECT unless the mode is Wrong; Animate draws the
        // same as Correct here.
        int activeColor = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // The ring radius is 30% of the smaller square side; inner dots are 35% of that when
        // selected and 15% when not.
        float radius = Math.min(mSquareWidth, mSquareHeight) * 0.3f;
        if (!mPattern.isEmpty()) {
            // rewind clears the path but keeps its storage, since it is rebuilt on every frame.
            mPath.rewind();
            Cell first = mPattern.get(0);
            mPath.moveTo(centerX(first.column), centerY(first.row));
            for (int i = 1; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                mPath.lineTo(centerX(cell.column), centerY(cell.row));
            }
            if (mPatternInProgress) {
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPathPaint.setColor(activeColor);
            // Set after setColor, which takes its alpha from the colour, so the line ends up half
            // transparent.
            mPathPaint.setAlpha(128);
            canvas.drawPath(mPath, mPathPaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean selected = mSelected[r][c];
                mCirclePaint.setColor(selected ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(centerX(c), centerY(r), radius, mCirclePaint);
                mDotPaint.setColor(selected ? activeColor : COLOR_NORMAL);
                canvas.drawCircle(centerX(c), centerY(r), selected ? radius * 0.35f : radius * 0.15f, mDotPaint);
            }
        }
    }
}
