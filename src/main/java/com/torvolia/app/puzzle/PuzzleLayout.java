package com.torvolia.app.puzzle;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvolia.app.R;
import com.torvolia.app.util.CollectionsUtil;
import com.torvolia.app.util.EnvironmentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PuzzleLayout extends ViewGroup {

    private final EventBus mEventBus;

    private PuzzleNode mDraggedNode;
    private List<PuzzleNode> mPuzzleNodes;
    private Puzzle mPuzzle;

    private float mOffsetX;
    private float mOffsetY;

    private boolean mMovingEnabled;
    private boolean mFirstTime;
    private boolean mRotationActivated;
    private boolean mFlippingActivated;
    private boolean mFlipped;

    private PuzzlePiece mHintedPiece;
    private boolean mHintedRotation;
    private boolean mHintedFlip;
    private HelpMode mHelpMode;
    private ImageView mHandImageView;
    private ImageView mHelpRectImageView;
    private PuzzleNode mTheHintNode;
    private PuzzleNode mTheOtherHintNode;

    // number of moves user has made <br>
    // this is set to 0 when a new puzzle is laid out, and it
    // will increase for eg when a user moves a puzzle tile
    private int mMoveCount;

    // the number of moves required for user to solve the puzzle <br>
    // this is the sum of
    // [the number of mini-moves needed to properly shuffle all the tiles]
    // +
    // [the number of rotations needed to rotate rotated tiles to their correct
    // position]
    // +
    // [the number of flips needed to properly set the flipped tiles]
    // <br>
    // all these are specified as arguments to layoutPuzzle method; when all are 0, the tiles are
    // shuffled at random and the moves are counted from the result
    private int mNumMinimumUserMovesRequiredToSolve;

    private List<PuzzlePiece> mPieces;

    private static final String TAG = PuzzleLayout.class.toString();

    // if, on ACTION_UP, the elapsed time a user has been pressing on a tile is
    // less than MAX_CLICK_DURATION then the press counts as a tap <br>
    // a tap on a tile that is not dropped onto another tile rotates it
    private long mPressStartTime;

    // on ACTION_DOWN, we store the X,Y coordinates of the user's finger or mouse cursor <br>
    // if, on ACTION_MOVE, the distance between the two points is more than
    // MAX_CLICK_DISTANCE, then the press no longer qualifies as a tap <br>
    // on the other hand if mStayedWithinClickDistance is still true at ACTION_UP
    // then this is a valid tap event
    private float mPressedX;
    private float mPressedY;
    private boolean mStayedWithinClickDistance;

    private static final int MAX_CLICK_DURATION = 750; // in milliseconds
    private static final int MAX_CLICK_DISTANCE = 15;

    private final Handler mHandler;
    private static final int MIN_LONG_CLICK_DURATION = 1000;
    /**
     * This runs on the UI thread via mHandler. It acts only if a tile is still being held when the
     * delay expires.
     */
    private Runnable mLongPressed = new Runnable() {
        public void run() {
            if (mDraggedNode != null) {
                mDraggedNode.flip(true);
                mFlipped = true;
            }
        }
    };

    /**
     * All three constructors do the same setup, so a change here must be made in each.
     */
    public PuzzleLayout(Context context) {
        super(context);

        mHandler = new Handler();

        mPuzzleNodes = new ArrayList<PuzzleNode>();
        mMovingEnabled = true;
        mFirstTime = true;
        mPieces = new ArrayList<PuzzlePiece>();
        mEventBus = EventBus.getDefault();
        mHelpMode = HelpMode.NORMAL;
    }

    public PuzzleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHandler = new Handler();

        mPuzzleNodes = new ArrayList<PuzzleNode>();
        mMovingEnabled = true;
        mFirstTime = true;
        mPieces = new ArrayList<PuzzlePiece>();
        mEventBus = EventBus.getDefault();
        mHelpMode = HelpMode.NORMAL;
    }

    public PuzzleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mHandler = new Handler();

        mPuzzleNodes = new ArrayList<PuzzleNode>();
        mMovingEnabled = true;
        mFirstTime = true;
        mPieces = new ArrayList<PuzzlePiece>();
        mEventBus = EventBus.getDefault();
        mHelpMode = HelpMode.NORMAL;
    }

    public List<PuzzleNode> getPuzzleNodes() {
        return mPuzzleNodes;
    }

    /**
     * The given list is stored as is. It is also the list that clearNodes empties and layoutPuzzle
     * refills.
     */
    public void setPuzzleNodes(List<PuzzleNode> nodes) {
        mPuzzleNodes = nodes;
    }

    public List<PuzzlePiece> getPieces() {
        return mPieces;
    }

    /**
     * mPieces must stay in the same order as the node slots, since solved checks read it by index.
     */
    public void setPieces(List<PuzzlePiece> pieces) {
        mPieces = pieces;
    }

    /**
     * Set up new puzzle configuration.
     * 
     * @param puzzle
     *            - puzzle to lay out
     * @param shuffle
     *            - whether the tiles should be shuffled by swapping
     * @param swapCount
     *            - number of swaps to perform to shuffle the puzzle tiles
     * @param rotatedTilesCount
     *            - number of tiles to rotate
     * @param flippedTilesCount
     *            - number of tiles to flip
     */
    public void layoutPuzzle(Puzzle puzzle, boolean shuffle, int swapCount, int rotatedTilesCount, int flippedTilesCount) {

        // A new puzzle starts with neither; only its own counts turn them on.
        mRotationActivated = false;
        mFlippingActivated = false;

        // if rotatedTilesCount is more than 0, it means there IS at least one rotated tile
        if (rotatedTilesCount > 0) {
            mRotationActivated = true;
        }

        if (flippedTilesCount > 0) {
            mFlippingActivated = true;
        }

        // calculate the number of user moves required to solve this puzzle
        mNumMinimumUserMovesRequiredToSolve = swapCount + rotatedTilesCount + flippedTilesCount;

        // This is reset before new nodes are added, so the next onLayout records fresh home
        // coordinates.
        mFirstTime = true;
        clearNodes();

        // create new nodes based on puzzle
        mPieces.clear();
        mPuzzle = puzzle;
        mMoveCount = 0;
        if (mPuzzle != null) {
            Context context = getContext();
            for (PuzzlePiece piece : puzzle.getPieces()) {
                PuzzleNode node = new PuzzleNode(context, piece);
                mPuzzleNodes.add(node);
                this.addView(node);
            }
        }

        // shuffle nodes
        if (shuffle && (swapCount > 0)) {
            CollectionsUtil.shuffle(mPuzzleNodes, Math.max(1, swapCount), rotatedTilesCount, flippedTilesCount);
        } else if (swapCount == 0) {
            Collections.shuffle(mPuzzleNodes);
        }

        // update list of pieces
        for (PuzzleNode node : mPuzzleNodes) {
            mPieces.add(node.getPiece());
        }

        // A plain random shuffle has no swap count, so the moves it needs are counted from its
        // result; at least one keeps calculatePercentFinished defined.
        if (mNumMinimumUserMovesRequiredToSolve == 0) {
            mNumMinimumUserMovesRequiredToSolve = Math.max(1, (int) Math.ceil(numMovesToSolveInClosestMode()));
        }

        this.requestLayout();
    }

    public void solvePuzzle() {
        mEventBus.post(new PuzzleEvent(this.mMoveCount, true));
    }

    /**
     * By looking at the puzzle tiles, try to figure out the ONE which is misplaced. Then, place a hand icon on this
     * misplaced puzzle tile
     */
    public boolean showHelp() {
        // a hint is already being shown
        if (mHandImageView != null) {
            return false;
        }

        mHelpMode = chooseHelpMode();
        mHintedPiece = null;
        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (mHelpMode == HelpMode.NORMAL) {
                // Each mode checks position first, then rotation, then flip, so a tile in the
                // wrong slot is hinted as a swap even if it also needs rotating. The hinted piece
                // is the first one, in slot order, that breaks the chosen mode's solved state.
                if (piece.getOrder() != i) {
                    mHintedPiece = piece;
                    break;
                }
                else if (piece.isRotated()) {
                    mHintedPiece = piece;
                    mHintedRotation = true;
                    break;
                }
                else if (piece.isFlipped()) {
                    mHintedPiece = piece;
                    mHintedFlip = true;
                    break;
                }
            }
            if (mHelpMode == HelpMode.ROTATED) {
                if (piece.getOrderRotated() != i) {
                    mHintedPiece = piece;
                    break;
                }
                else if (!piece.isRotated()) {
                    mHintedPiece = piece;
                    mHintedRotation = true;
                    break;
                }
                else if (piece.isFlipped()) {
                    mHintedPiece = piece;
                    mHintedFlip = true;
                    break;
                }
            }
            if (mHelpMode == HelpMode.FLIPPED) {
                if (piece.getOrderFlipped() != i) {
                    mHintedPiece = piece;
                    break;
                }
                else if (piece.isRotated()) {
                    mHintedPiece = piece;
                    mHintedRotation = true;
                    break;
                }
                else if (!piece.isFlipped()) {
                    mHintedPiece = piece;
                    mHintedFlip = true;
                    break;
                }
            }
            if (mHelpMode == HelpMode.ROTATEDANDFLIPPED) {
                if (piece.getOrderRotatedAndFlipped() != i) {
                    mHintedPiece = piece;
                    break;
                }
                else if (!piece.isRotated()) {
                    mHintedPiece = piece;
                    mHintedRotation = true;
                    break;
                }
                else if (!piece.isFlipped()) {
                    mHintedPiece = piece;
                    mHintedFlip = true;
                    break;
                }
            }
        }

        // if no tile is misplaced, then the puzzle must be solved. no need for hint
        if (mHintedPiece == null) {
            return false;
        }

        // if the code gets this far, then a hint is shown

        // create the help image
        mHandImageView = new ImageView(getContext());
        mHandImageView.setImageResource(R.drawable.hand_new);
        mHandImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(mHandImageView);

        mHelpRectImageView = new ImageView(getContext());
        mHelpRectImageView.setImageResource(R.drawable.help_rect);
        mHelpRectImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        float padding = EnvironmentUtil.dpToPx(this.getContext(), 20);
        mHelpRectImageView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        this.addView(mHelpRectImageView);

        // The hint views are positioned and animated in onLayout through layoutHelp, so a layout
        // pass is requested rather than laying them out here.
        this.requestLayout();

        return true;
    }

    /**
     * If there is a hint image being shown, this method hides it
     */
    public void hideHint() {
        // The hint border on both outlined tiles is cleared before the hint views are removed.
        if (mHandImageView == null || mHelpRectImageView == null) {
            return;
        }

        // hide any hint borders currently being shown
        if (mTheHintNode != null) {
            mTheHintNode.showHintBorder(false);
        }
        if (mTheOtherHintNode != null) {
            mTheOtherHintNode.showHintBorder(false);
        }

        this.removeView(mHandImageView);
        this.removeView(mHelpRectImageView);
        mHandImageView = null;
        mHintedPiece = null;
        mHintedRotation = false;
        mHintedFlip = false;
    }

    /**
     * Sets frames visible. If true, tile frames are drawn.
     */
    public void setBordersVisible(boolean visible, boolean animate) {
        // clear any animations first
        for (PuzzleNode node : mPuzzleNodes) {
            node.clearAnimation();
        }

        // then make the nodes visible
        for (PuzzleNode node : mPuzzleNodes) {
            node.setBorderVisible(visible, animate);
        }
    }

    /**
     * Set enabled flag. If disabled, tiles are not moved around.
     */
    public void setTileMovingEnabled(boolean enabled) {
        mMovingEnabled = enabled;
    }

    /**
     * Check if the puzzle is solved, by comparing order of pieces.
     */
    public boolean isPuzzleSolved() {
        // Four end states count as solved: plain, all rotated, all flipped, or both. Each uses its
        // own target order. With no pieces, every check returns true.
        return isPuzzleSolvedRegular() || isPuzzleSolvedRotated() || isPuzzleSolvedFlipped()
                || isPuzzleSolvedRotatedAndFlipped();
    }

    // /////////////////////////////////////// PRIVATE ///////////////////////////////////////////

    private boolean isPuzzleSolvedRegular() {
        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrder() != i) {
                return false;
            }
            else if (piece.isRotated()) {
                return false;
            }
            else if (piece.isFlipped()) {
                return false;
            }
        }
        return true;
    }

    private boolean isPuzzleSolvedRotated() {
        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrderRotated() != i) {
                return false;
            }
            else if (!piece.isRotated()) {
                return false;
            }
            else if (piece.isFlipped()) {
                return false;
            }
        }
        return true;
    }

    private boolean isPuzzleSolvedFlipped() {
        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrderFlipped() != i) {
                return false;
            }
            else if (piece.isRotated()) {
                return false;
            }
            else if (!piece.isFlipped()) {
                return false;
            }
        }
        return true;
    }

    private boolean isPuzzleSolvedRotatedAndFlipped() {
        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrderRotatedAndFlipped() != i) {
                return false;
            }
            else if (!piece.isRotated()) {
                return false;
            }
            else if (!piece.isFlipped()) {
                return false;
            }
        }
        return true;
    }

    private void clearNodes() {
        for (PuzzleNode node : mPuzzleNodes) {
            this.removeView(node);
        }
        mPuzzleNodes.clear();
    }

    private PuzzleNode hitTest(float x, float y) {
        return hitTest(null, x, y);
    }

    private PuzzleNode hitTest(PuzzleNode exclude, float x, float y) {
        RectF rf = new RectF();

        // The first node in list order whose current bounds contain the point wins. getX and getY
        // include drag translation, so a moved tile is hit where it is drawn.
        for (PuzzleNode node : mPuzzleNodes) {
            if (node.equals(exclude)) {
                continue;
            }
            float nodeX = node.getX();
            float nodeY = node.getY();
            rf.set(nodeX, nodeY, nodeX + node.getWidth(), nodeY + node.getHeight());
            if (rf.contains(x, y)) {
                return node;
            }
        }

        return null;
    }

    private void swapNodes(PuzzleNode node1, PuzzleNode node2) {
        swapNodes(node1, node2, true);
    }

    private void swapNodes(PuzzleNode node1, PuzzleNode node2, boolean animate) {
        int nodeCount = mPieces.size();

        if (nodeCount <= 0) {
            return;
        }

        int node1Idx = mPieces.indexOf(node1.getPiece());
        int node2Idx = mPieces.indexOf(node2.getPiece());

        // If either piece is not in mPieces, nothing is swapped, on screen or in the list.
        if (node1Idx == -1 || node2Idx == -1) {
            return;
        }

        // mPieces must mirror the on-screen slot order, because the solved checks and hints
        // compare each piece's order with its list index.
        Collections.swap(mPieces, mPieces.indexOf(node1.getPiece()),
                mPieces.indexOf(node2.getPiece()));

        // The home coordinates are exchanged first, so each node then glides to the slot the other
        // one held.
        node1.swapCoordinates(node2);

        if (animate) {
            node1.moveSmoothly(node1.getXPos(), node1.getYPos());
            node2.moveSmoothly(node2.getXPos(), node2.getYPos());
        }
    }

    /**
     * This fills column by column: `columns` tiles go down one column before x moves right.
     * Example: columns 3 and size 100 put node 3 at (x + 100, y). The grid is centred both ways.
     */
    private void layoutLandscape(int l, int t, int r, int b) {
        int puzzleSize = mPuzzle.getPuzzleSize();
        int columns = mPuzzle.getColumns();
        Rect bounds = mPuzzle.computeBounds();
        int x = (r - l - bounds.width()) / 2;
        int y = (b - t - bounds.height()) / 2;

        int xOffset = x;
        int yOffset = y;
        int currentCol = 0;

        for (PuzzleNode node : mPuzzleNodes) {
            node.layout(xOffset, yOffset, xOffset + puzzleSize, yOffset + puzzleSize);
            // Home coordinates are recorded only on the first pass after layoutPuzzle. Later
            // passes, such as those caused by bringChildToFront, must not overwrite homes that
            // swaps have exchanged.
            if (mFirstTime) {
                node.setXPos(xOffset);
                node.setYPos(yOffset);
            }

            yOffset += puzzleSize;

            currentCol++;
            if (currentCol >= columns) {
                currentCol = 0;
                xOffset += puzzleSize;
                yOffset = y;
            }
        }

        mFirstTime = false;
    }

    /**
     * This fills row by row, centred horizontally and starting at the top. Each row is puzzleSize
     * + verticalOffset tall, and the extra height is included in the node's bounds.
     */
    private void layoutPortrait(int l, int t, int r, int b) {

        int puzzleSize = mPuzzle.getPuzzleSize();
        int verticalOffset = mPuzzle.getVerticalOffset();
        int columns = mPuzzle.getColumns();
        Rect bounds = mPuzzle.computeBounds();

        int x = (r - l - bounds.width()) / 2;

        int xOffset = x;
        int yOffset = 0;
        int currentCol = 0;

        for (PuzzleNode node : mPuzzleNodes) {
            node.layout(xOffset, yOffset, xOffset + puzzleSize, yOffset + puzzleSize + verticalOffset);
            if (mFirstTime) {
                node.setXPos(xOffset);
                node.setYPos(yOffset);
            }

            xOffset += puzzleSize;

            currentCol++;
            if (currentCol >= columns) {
                currentCol = 0;
                xOffset = x;
                yOffset += puzzleSize + verticalOffset;
            }
        }

        mFirstTime = false;
    }

    /**
     * This runs on every layout pass, so the hand is repositioned and its animations restarted
     * each time.
     */
    private void layoutHelp() {
        // dont do anything if the user is not being shown a hint image
        if (mHandImageView == null || mHelpRectImageView == null) {
            return;
        }

        // find the hinted node
        PuzzleNode hintNode = null;
        for (PuzzleNode node : mPuzzleNodes) {
            if (node.getPiece() == mHintedPiece) {
                hintNode = node;
            }
        }

        // now layout the help image (corresponding to the position of the hint node)
        int left; // left
        int top; // top
        left = (int) hintNode.getXPos();
        top = (int) hintNode.getYPos();
        if (mHintedRotation || mHintedFlip) {
            mHelpRectImageView.layout(left, top, left + hintNode.getWidth(), top + hintNode.getHeight());
            // For a rotate or flip hint, the frame covers the tile and the hand sits just below
            // it. It is shifted right by a fifth of the width, e.g. 20 px for a 100 px tile.
            mHandImageView.layout(left + hintNode.getWidth() / 5, top + hintNode.getHeight(),
                    left + hintNode.getWidth() + hintNode.getWidth() / 5, top + hintNode.getHeight() * 2);
        }
        else {
            // For a swap hint, the hand starts half a tile down on the hinted tile and then moves
            // toward the other tile.
            mHandImageView.layout(left + hintNode.getWidth() / 5, top + hintNode.getHeight() / 2,
                    left + hintNode.getWidth() + hintNode.getWidth() / 5, top + hintNode.getHeight() + hintNode.getHeight() / 2);
        }

        startHelpAnimation();
    }

    private void startHelpAnimation() {
        if (mHandImageView == null || mHelpRectImageView == null) {
            return;
        }

        // outline the mis-placed puzzle piece
        if (mHelpMode == HelpMode.NORMAL) {
            for (PuzzleNode node : mPuzzleNodes) {
                if (node.getPiece() == mHintedPiece) {
                    mTheHintNode = node;
                    break;
                }
            }
        }
        if (mHelpMode == HelpMode.ROTATED) {
            for (PuzzleNode node : mPuzzleNodes) {
                if (node.getPiece() == mHintedPiece) {
                    mTheHintNode = node;
                    break;
                }
            }
        }
        if (mHelpMode == HelpMode.FLIPPED) {
            for (PuzzleNode node : mPuzzleNodes) {
                if (node.getPiece() == mHintedPiece) {
                    mTheHintNode = node;
                    break;
                }
            }
        }
        if (mHelpMode == HelpMode.ROTATEDANDFLIPPED) {
            for (PuzzleNode node : mPuzzleNodes) {
                if (node.getPiece() == mHintedPiece) {
                    mTheHintNode = node;
                    break;
                }
            }
        }
        // The hinted node is looked up by piece identity in the current node list.
        mTheHintNode.showHintBorder(true);

        // if misplaced tile is NOT rotated or flipped, then find a nearby tile which should be swapped with it.
        // then animate the hand icon
        if (!(mHintedRotation || mHintedFlip)) {

            // find a nearby puzzle tile whose placement the hint piece should replace
            if (mHelpMode == HelpMode.NORMAL) {
                // This is the piece now sitting in the slot where the hinted piece belongs.
                // Swapping the two puts the hinted piece in place.
                PuzzlePiece otherHintedNodePiece = mPieces.get(mHintedPiece.getOrder());
                for (PuzzleNode node : mPuzzleNodes) {
                    if (node.getPiece() == otherHintedNodePiece) {
                        mTheOtherHintNode = node;
                        break;
                    }
                }
            }
            if (mHelpMode == HelpMode.ROTATED) {
                PuzzlePiece otherHintedNodePiece = mPieces.get(mHintedPiece.getOrderRotated());
                for (PuzzleNode node : mPuzzleNodes) {
                    if (node.getPiece() == otherHintedNodePiece) {
                        mTheOtherHintNode = node;
                        break;
                    }
                }
            }
            if (mHelpMode == HelpMode.FLIPPED) {
                PuzzlePiece otherHintedNodePiece = mPieces.get(mHintedPiece.getOrderFlipped());
                for (PuzzleNode node : mPuzzleNodes) {
                    if (node.getPiece() == otherHintedNodePiece) {
                        mTheOtherHintNode = node;
                        break;
                    }
                }
            }
            if (mHelpMode == HelpMode.ROTATEDANDFLIPPED) {
                PuzzlePiece otherHintedNodePiece = mPieces.get(mHintedPiece.getOrderRotatedAndFlipped());
                for (PuzzleNode node : mPuzzleNodes) {
                    if (node.getPiece() == otherHintedNodePiece) {
                        mTheOtherHintNode = node;
                        break;
                    }
                }
            }

            // outline that other nearby puzzle piece
            mTheOtherHintNode.showHintBorder(true);

            // animate the hand image to show which (among the 2 nearby tiles) the user should pick up
            ObjectAnimator objX = ObjectAnimator.ofFloat(mHandImageView, View.X,
                    mTheOtherHintNode.getXPos() + mTheOtherHintNode.getWidth() / 5).setDuration(1000);
            ObjectAnimator objY = ObjectAnimator.ofFloat(mHandImageView, View.Y,
                    mTheOtherHintNode.getYPos() + mTheOtherHintNode.getHeight() / 2).setDuration(1000);
            objY.setRepeatCount(ObjectAnimator.INFINITE);
            objX.setRepeatCount(ObjectAnimator.INFINITE);
            objX.start();
            objY.start();
        }
        else {
            if (mHintedRotation) {
                ObjectAnimator objY = ObjectAnimator.ofFloat(mHandImageView, View.Y,
                        mTheHintNode.getYPos() + mTheHintNode.getHeight() / 2);
                objY.setDuration(1000);
                objY.setRepeatCount(ObjectAnimator.INFINITE);
                objY.start();

                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mHelpRectImageView,
                        PropertyValuesHolder.ofFloat(View.ROTATION, 180));
                animator.setDuration(1000);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
            }
            else if (mHintedFlip) {
                ObjectAnimator objY = ObjectAnimator.ofFloat(mHandImageView, View.Y,
                        mTheHintNode.getYPos() + mTheHintNode.getHeight() / 2);
                objY.setDuration(1000);
                objY.setRepeatCount(ObjectAnimator.INFINITE);
                objY.start();

                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mHelpRectImageView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, -1 * mHelpRectImageView.getScaleX()));
                animator.setDuration(1000);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mMovingEnabled) {
            return super.onTouchEvent(event);
        }

        final float x = event.getX();
        final float y = event.getY();

        // if user is touching the screen, then any help image should be hidden
        this.hideHint();

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {

                // on ACTION_DOWN, record the X,Y coordinates of the user's finger or mouse cursor
                mPressStartTime = System.currentTimeMillis();
                mPressedX = x;
                mPressedY = y;
                mStayedWithinClickDistance = true;

                if (mFlippingActivated) {
                    // The long-press flip is armed only when some tile is flipped. If the finger
                    // stays down for 1000 ms it flips the tile under it, and the matching UP then
                    // takes the flip branch.
                    mHandler.postDelayed(mLongPressed, MIN_LONG_CLICK_DURATION);
                }

                mDraggedNode = hitTest(x, y);
                tileIncrease20Percent();

                if (mDraggedNode != null) {
                    bringChildToFront(mDraggedNode);
                    requestLayout();
                    // This is the grab offset that keeps the same point of the tile under the
                    // finger during ACTION_MOVE.
                    mOffsetX = Math.abs(mDraggedNode.getXPos() - x);
                    mOffsetY = Math.abs(mDraggedNode.getYPos() - y);
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mFlippingActivated) {
                    mHandler.removeCallbacks(mLongPressed);
                }

                long pressDuration = System.currentTimeMillis() - mPressStartTime;
                // The dragged node is excluded, so the drop target is the tile beneath it and not
                // the tile itself.
                PuzzleNode dropNode = hitTest(mDraggedNode, x, y);
                tileBackToNormal();

                // After a long-press flip, this gesture neither rotates nor swaps. The tile only
                // returns home and a solved check is posted.
                if (mFlipped == false) {
                    // if rotation is activated (ie: at least 1 tile needs rotating)
                    // and;
                    // if user has tapped the screen (short press)
                    // and;
                    // if the user finger or mouse cursor has not moved more than
                    // MAX_CLICK_DISTANCE (otherwise he was dragging a puzzle tile rather than tapping the screen)
                    // and;
                    // if the button is to be swapped with NOTHING
                    // then this means that the user wants to rotate the puzzle tile they have tapped
                    if (mRotationActivated
                            && pressDuration < MAX_CLICK_DURATION
                            && mStayedWithinClickDistance
                            && dropNode == null) {
                        if (mDraggedNode != null) {
                            mDraggedNode.rotate(true);
                            mDraggedNode.showMoreBorder(false);
                            mEventBus.post(new PuzzleEvent(mMoveCount, isPuzzleSolved()));
                            mDraggedNode.moveSmoothly(mDraggedNode.getXPos(), mDraggedNode.getYPos());
                        }
                    }
                    else if (mDraggedNode != null && dropNode != null) {
                        bringChildToFront(dropNode);
                        bringChildToFront(mDraggedNode);
                        swapNodes(mDraggedNode, dropNode);
                        ++mMoveCount;
                        mEventBus.post(new PuzzleEvent(mMoveCount, isPuzzleSolved()));
                    }
                    else if (mDraggedNode != null) {
                        mDraggedNode.moveSmoothly(mDraggedNode.getXPos(), mDraggedNode.getYPos());
                    }
                }
                else {
                    if (mFlippingActivated && mDraggedNode != null) {
                        mDraggedNode.showMoreBorder(false);
                        mEventBus.post(new PuzzleEvent(mMoveCount, isPuzzleSolved()));
                        mDraggedNode.moveSmoothly(mDraggedNode.getXPos(), mDraggedNode.getYPos());
                    }
                    mFlipped = false;
                }

                mDraggedNode = null;
                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                // if the user is allowed to rotate/flip any puzzle tile, and the user's finger or mouse cursor
                // has moved more than MAX_CLICK_DISTANCE, then this means the user is NOT tapping the puzzle tile
                if ((mRotationActivated || mFlippingActivated) && mStayedWithinClickDistance
                        && EnvironmentUtil.distance(mPressedX, mPressedY, event.getX(), event.getY(), getContext()) > MAX_CLICK_DISTANCE) {
                    mStayedWithinClickDistance = false;
                    if (mFlippingActivated) {
                        mHandler.removeCallbacks(mLongPressed);
                    }
                }

                if (mDraggedNode != null) {
                    mDraggedNode.setX(x - mOffsetX);
                    mDraggedNode.setY(y - mOffsetY);
                    return true;
                }
                break;
            }

            // the gesture was cancelled
            case MotionEvent.ACTION_CANCEL: {
                if (mFlippingActivated) {
                    mHandler.removeCallbacks(mLongPressed);
                }
                mFlipped = false;
                tileBackToNormal();
                // A cancelled gesture never swaps. The tile slides back to its home slot.
                if (mDraggedNode != null) { // put the tile back to its original position
                    mDraggedNode.moveSmoothly(mDraggedNode.getXPos(), mDraggedNode.getYPos());
                    mDraggedNode = null;
                }
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    private void tileIncrease20Percent() {
        if (mDraggedNode != null) {
            // X scale is multiplied by the node's scale factor while Y uses 1. Example: factor 0.8
            // gives scaleX 0.96 and scaleY 1.2.
            mDraggedNode.animate().scaleX(mDraggedNode.getScaleFactor() * 1.2f).scaleY(1.2f).setDuration(100);
            mDraggedNode.showMoreBorder(true);
        }
    }

    private void tileBackToNormal() {
        if (mDraggedNode != null) {
            mDraggedNode.animate().scaleX(mDraggedNode.getScaleFactor() * 1.0f).scaleY(1.0f).setDuration(100);
            mDraggedNode.showMoreBorder(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is laid out until a puzzle has been set. The switch handles only Portrait and
        // Landscape.
        if (mPuzzle != null) {
            switch (mPuzzle.getPuzzleType()) {
                case Portrait:
                    layoutPortrait(l, t, r, b);
                    break;
                case Landscape:
                    layoutLandscape(l, t, r, b);
                    break;
            }

            layoutHelp();
        }
    }

    private double movesLeftInNormalMode() {
        // Each misplaced tile counts half a move, and each unwanted rotation or flip counts one.
        // An empty puzzle gives 0.
        double num = 0;

        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrder() != i) { // a misplaced tile is regarded as half a move
                num += 0.5;
            }
            if (piece.isRotated()) {
                num += 1;
            }
            if (piece.isFlipped()) {
                num += 1;
            }
        }

        return num;
    }

    private double movesLeftInRotatedMode() {
        double num = 0;

        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrderRotated() != i) { // a misplaced tile is regarded as half a move
                num += 0.5;
            }
            if (!piece.isRotated()) {
                num += 1;
            }
            if (piece.isFlipped()) {
                num += 1;
            }
        }

        return num;
    }

    private double movesLeftInFlippedMode() {
        double num = 0;

        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrderFlipped() != i) { // a misplaced tile is regarded as half a move
                num += 0.5;
            }
            if (piece.isRotated()) {
                num += 1;
            }
            if (!piece.isFlipped()) {
                num += 1;
            }
        }

        return num;
    }

    private double movesLeftInRotatedAndFlippedMode() {
        double num = 0;

        for (int i = 0; i < mPieces.size(); i++) {
            PuzzlePiece piece = mPieces.get(i);
            if (piece.getOrderRotatedAndFlipped() != i) { // a misplaced tile is regarded as half a move
                num += 0.5;
            }
            if (!piece.isRotated()) {
                num += 1;
            }
            if (!piece.isFlipped()) {
                num += 1;
            }
        }

        return num;
    }

    /**
     * Chooses Normal Mode, Rotated Mode, Flipped Mode or Rotated-and-flipped mode, depending on which of those
     * modes has the smallest remaining number of moves. Normal Mode is preferred when it is second smallest and
     * at most 2 moves behind.
     */
    private HelpMode chooseHelpMode() {
        // get number of moves for normal mode
        double normalModeMoves = movesLeftInNormalMode();

        // get number of moves for rotated mode
        double rotatedModeMoves = movesLeftInRotatedMode();

        // get number of moves for flipped mode
        double flippedModeMoves = movesLeftInFlippedMode();

        // get number of moves for rotated-flipped mode
        double rotatedAndFlippedModeMoves = movesLeftInRotatedAndFlippedMode();

        // which one has the smallest numbers of moves?
        double[] numMoves = { normalModeMoves, rotatedModeMoves, flippedModeMoves, rotatedAndFlippedModeMoves };
        Arrays.sort(numMoves);
        double smallestNum = numMoves[0];
        double secondNum = numMoves[1];

        // if the second smallest number is normalModeMoves and close to the smallest, normal mode is chosen
        if (secondNum == normalModeMoves && (secondNum - smallestNum) <= 2.0) {
            return HelpMode.NORMAL;
        }

        // On a tie for smallest, the first match in the order NORMAL, ROTATED, FLIPPED,
        // ROTATEDANDFLIPPED wins.
        if (smallestNum == normalModeMoves) {
            return HelpMode.NORMAL;
        }
        else if (smallestNum == rotatedModeMoves) {
            return HelpMode.ROTATED;
        }
        else if (smallestNum == flippedModeMoves) {
            return HelpMode.FLIPPED;
        }
        else if (smallestNum == rotatedAndFlippedModeMoves) {
            return HelpMode.ROTATEDANDFLIPPED;
        }
        else {
            return HelpMode.NORMAL;
        }
    }

    /**
     * Counts the moves left in the mode chosen by chooseHelpMode.
     * 
     * @return number of user moves left to solve the puzzle
     */
    private double numMovesToSolveInClosestMode() {
        // -1 remains only if the chosen mode matches none of the four branches.
        double num = -1;

        HelpMode mode = chooseHelpMode();
        if (mode == HelpMode.NORMAL) {
            num = movesLeftInNormalMode();
        }
        else if (mode == HelpMode.ROTATED) {
            num = movesLeftInRotatedMode();
        }
        else if (mode == HelpMode.FLIPPED) {
            num = movesLeftInFlippedMode();
        }
        else if (mode == HelpMode.ROTATEDANDFLIPPED) {
            num = movesLeftInRotatedAndFlippedMode();
        }

        return num;
    }

    /**
     * Computes how close the user is to completing the puzzle, using the mode chosen by chooseHelpMode.
     * 
     * @return percentage which shows roughly how close the user is to completing a puzzle, based on the current
     *         puzzle-tile positions
     */
    public long calculatePercentFinished() {
        double numMovesLeftInClosestMode = numMovesToSolveInClosestMode();
        // One swap that puts two tiles in each other's place fixes two misplaced tiles at 0.5
        // each, so it counts as one move, matching how swapCount is counted. Example: 8 moves
        // required and 2.5 moves left gives 100 - 2.5 * 100 / 8 = 68.75, which rounds to 69.
        // Nothing clamps the result to 0..100.
        return Math.round(100 - numMovesLeftInClosestMode * 100 / mNumMinimumUserMovesRequiredToSolve);
    }
}
