/*
 * Turns a horizontal GridLayoutManager into a paged grid. setPageSize must come before a
 * PageAdapter is built, because the adapter sizes itself from rows and columns. setIndicator must
 * come before any update, refresh or scroll stop, since those call the indicator directly. The
 * adapter pads the data to whole pages and maps each grid slot to a row-major data index.
 * onScrolled tracks the offset, and onScrollStateChanged snaps to a page and reports page changes.
 */
package com.belrotec.qlgshop.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 横向分页的网格：每页 rows 行 columns 列，滑动停下后对齐到整页，翻页时通知 PageIndicatorView。
 * 每页的数据按行排列（第一行从左到右，再第二行）；最后一页不足时用不可见的空格补齐，
 * 所以适配器的条目数是整页数乘以每页个数。
 */
public class PageRecyclerView extends RecyclerView {
    private int rows = 1;
    private int columns = 1;
    private int pageMargin = 0;
    private PageIndicatorView indicator;
    /** update 给出的总页数 */
    private int totalPage = 0;
    /** 当前页，从0开始 */
    private int currentPage = 0;
    /** 已横向滚动的距离 */
    private int scrollX = 0;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(PageIndicatorView indicator) {
        this.indicator = indicator;
    }

    /**
     * @param rows    每页行数
     * @param columns 每页列数
     */
    public void setPageSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        // spanCount is rows because a horizontal grid stacks its spans vertically. Each page is
        // then exactly `columns` grid columns wide.
        setLayoutManager(new GridLayoutManager(getContext(), rows, GridLayoutManager.HORIZONTAL, false));
    }

    /**
     * 每个格子左右各留 pageMargin/2 的间距
     */
    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    /**
     * dataSize 条数据占的页数
     */
    public int getCurrentTotalPage(int dataSize) {
        int pageSize = rows * columns;
        // Ceiling division: 7 items at 2x3 gives (7+5)/6 = 2 pages, and 0 items gives 0.
        return (dataSize + pageSize - 1) / pageSize;
    }

    /**
     * 设置总页数（交给圆点的监听）；圆点按已载入数据的整页数重建，保持当前页
     */
    public void update(int pageCount) {
        totalPage = pageCount;
        // The cast needs the adapter to be this view's PageAdapter. The dot count comes from the
        // loaded data, while pageCount only reaches the listener.
        indicator.initIndicator(getCurrentTotalPage(((PageAdapter) getAdapter()).data.size()));
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollX += dx;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            return;
        }
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // itemCount is padded to whole pages, so this division is exact. With no items pages is 0,
        // and the clamp below still yields page 0.
        int pages = getAdapter().getItemCount() / (rows * columns);
        // Rounds to the nearest page. For example, scrollX 1450 with pageWidth 1000 rounds to page
        // 1, so dx = 1000 - 1450 = -450 and the list scrolls back 450 px.
        int page = Math.round((float) scrollX / pageWidth);
        page = Math.max(0, Math.min(page, pages - 1));
        int dx = page * pageWidth - scrollX;
        // If the list cannot move by dx, no snap is attempted. The page it stopped on is reported
        // instead.
        if (dx != 0 && canScrollHorizontally(dx)) {
            // 停在两页之间：滑到最近的整页，停下后再进到这里
            smoothScrollBy(dx, 0);
        } else if (page != currentPage) {
            currentPage = page;
            indicator.onPageChanged(currentPage, totalPage);
        }
    }

    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<?> data;
        private CallBack callBack;
        /** 补齐到整页后的条目数 */
        private int itemCount;

        public PageAdapter(List<?> data, CallBack callBack) {
            this.data = data;
            this.callBack = callBack;
            itemCount = getCurrentTotalPage(data.size()) * rows * columns;
        }

        /**
         * 数据变化后重算页数并刷新；当前页已不存在时回到第一页
         */
        public void refresh() {
            int pages = getCurrentTotalPage(data.size());
            itemCount = pages * rows * columns;
            // For example, at 2x3, data shrinking from 13 items to 5 leaves 1 page while
            // currentPage was 2, so the list returns to page 0.
            if (currentPage >= pages && currentPage > 0) {
                currentPage = 0;
                scrollX = 0;
                scrollToPosition(0);
            }
            notifyDataSetChanged();
            indicator.setSelectedPage(currentPage);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return callBack.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int pageSize = rows * columns;
            int page = position / pageSize;
            // GridLayoutManager 竖着排（先填满一列），换成按行排的数据下标
            int column = position % pageSize / rows;
            int row = position % pageSize % rows;
            // At 2 rows by 3 columns, position 7 is page 1, slot 1, grid column 0 and row 1, so
            // index = 6 + 1*3 + 0 = 9.
            final int index = page * pageSize + row * columns + column;

            // 各列宽度相加正好是一页（控件去掉左右内边距的宽度），每格左右留 pageMargin/2
            LayoutManager manager = getLayoutManager();
            int width = manager.getWidth() - getPaddingLeft() - getPaddingRight();
            // Differences of rounded-down boundaries sum to exactly width. For width 1000 and 3
            // columns this gives 333, 333 and 334.
            int columnWidth = (column + 1) * width / columns - column * width / columns;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = pageMargin / 2;
            params.width = columnWidth - pageMargin / 2 * 2;
            // rightMargin takes the remainder. With pageMargin 5 and columnWidth 333, the cell
            // gets left margin 2, width 329 and right margin 2.
            params.rightMargin = columnWidth - params.width - params.leftMargin;
            // 高度固定时每行占 1/rows，高度随内容时格子也随内容
            params.height = manager.getHeightMode() == MeasureSpec.EXACTLY
                    ? (manager.getHeight() - getPaddingTop() - getPaddingBottom()) / rows
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(params);

            // Padding slots have index >= data.size(). They keep their space but stay invisible,
            // and their listeners are cleared because holders are reused.
            if (index < data.size()) {
                holder.itemView.setVisibility(View.VISIBLE);
                callBack.onBindViewHolder(holder, index);
                holder.itemView.setOnClickListener(v -> callBack.onItemClickListener(v, index));
                holder.itemView.setOnLongClickListener(v -> {
                    callBack.onItemLongClickListener(v, index);
                    return true;
                });
            } else {
                // 补齐最后一页的空格
                holder.itemView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }
    }

    public interface CallBack {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        void onItemClickListener(View view, int position);

        void onItemLongClickListener(View view, int position);
    }
}
