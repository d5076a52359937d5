/*
 * Shows the user's orders in two swipeable tabs, each a pull-to-refresh list with its own Order
 * list, adapter and page counter. getOrders asks GetOrdersHelper for one page with status 1 (first
 * tab) or 2 (second tab) and a request code; HandlerUtils routes the reply to actionOne on success
 * or to actionTwo, actionThree or actionDefault on the other outcomes, and each of these
 * dispatches on msg.arg1. currIndex picks which tab's list and page counter getOrders,
 * cancel/delete and the evaluation result work on. Row click handlers store orderPosition and
 * cargoPosition before starting a request or a sub-activity, and the reply reads them back.
 * onCreate must run init before initPagerViewer, because init builds the adapters that the pager
 * lists are given.
 */
package com.zalsatix.mmm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatix.mmm.MyApplication;
import com.zalsatix.mmm.R;
import com.zalsatix.mmm.entity.Cargo;
import com.zalsatix.mmm.entity.Order;
import com.zalsatix.mmm.utils.AQueryUtils;
import com.zalsatix.mmm.utils.GetOrdersHelper;
import com.zalsatix.mmm.utils.HandlerUtils;
import com.zalsatix.mmm.utils.HandlerUtilsListener;
import com.zalsatix.mmm.utils.HttpUtils;
import com.zalsatix.mmm.utils.JsonUtils;
import com.zalsatix.mmm.utils.ProgressUtils;
import com.zalsatix.mmm.widget.CustomTitleBar;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends Activity implements View.OnClickListener,
        HandlerUtilsListener {

    /** 标题栏 */
    private CustomTitleBar titleBar;
    /** 顶部页卡文本 */
    private TextView forGoods, dealDone;
    /** 页卡容器 */
    private ViewPager pager;
    /** 活动页面的一些特效 */
    private ImageView cursor;// 动画图片
    private int bmpW;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    /** ViewPager内的view */
    private PullToRefreshListView forGoodsListView, isDoneListView;
    /**
     * Built with this activity as its listener, so every reply to getOrders and to
     * cancelOrDelOrder comes back through the four action methods below.
     */
    private HandlerUtils handlerUtils;
    private GetOrdersHelper getOrdersHelper;
    private OrdersAdapter forGoodsAdapter, isDoneAdapter;
    /**
     * The adapters keep references to these same list objects, so the lists are cleared and
     * refilled in place and never reassigned; a new list would not be seen by its adapter.
     */
    private List<Order> forGoodsList, isDoneList;
    /** Int, 存储此页面得到的数据库页数,和当前要显示的页数 */
    private int currForGoodsPage, pageForGoodsCount, currIsDonePage,
            pageIsDoneCount;
    /** Int, 跳转进来的页面标识，以及当前操作的订单和商品位置 */
    private int forWhat, orderPosition, cargoPosition;
    /** 需要异步加载图片，使用此工具 */
    private AQueryUtils aQueryUtils;
    /**
     * Supplies the thread pool used for cancel/delete and is passed to GetOrdersHelper for every
     * order request.
     */
    private MyApplication myApplication;

    /**
     * Call order matters: init sets currIndex and the adapters, initImageView sets offset and
     * bmpW, which MyOnPageChangeListener reads when it is created in initPagerViewer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        init();
        initImageView();
        initTextView();
        initPagerViewer();
    }

    private void init() {
        // Any value other than MyApplication.ORDER_IS_DONE, including the missing-extra default of
        // 0, opens the first tab.
        forWhat = getIntent().getIntExtra("for_what", 0);
        myApplication = (MyApplication) getApplication();
        handlerUtils = new HandlerUtils(OrdersActivity.this);
        isDoneList = new ArrayList<Order>();
        forGoodsList = new ArrayList<Order>();
        getOrdersHelper = new GetOrdersHelper();
        aQueryUtils = new AQueryUtils(this, R.drawable.ic_launcher);
        /** 标题栏 */
        titleBar = (CustomTitleBar) findViewById(R.id.orders_titlebar);
        titleBar.setTitleName("订单列表");
        titleBar.setLeftBtnOnClickListener(this);
        forGoodsAdapter = new OrdersAdapter(forGoodsList);
        isDoneAdapter = new OrdersAdapter(isDoneList);

        if (forWhat == MyApplication.ORDER_IS_DONE) {
            currIndex = 1;
        } else {
            currIndex = 0;
        }
        // Only the first tab is fetched here. For the second tab its list is still empty, so the
        // page-change listener fetches page 1 when that page is selected.
        if (currIndex == 0) {
            currForGoodsPage = 1;
            getOrders(MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS);
        }

    }

    /**
     * 设置PullToRefreshListView顶部和底部的提醒语.
     * 
     * @param pullToRefreshListView
     */
    private void initIndicator(PullToRefreshListView pullToRefreshListView) {
        /** 设置pullup和pulldown的提醒语 */
        ILoadingLayout startLabels = pullToRefreshListView.getLoadingLayoutProxy(
                true, false);
        // 下拉Label
        startLabels.setPullLabel("下拉可以刷新...");
        // 刷新时的Label
        startLabels.setRefreshingLabel("好嘞，正在刷新...");
        // 释放时的Label
        startLabels.setReleaseLabel("松开立刻刷新...");
        /** 设置提醒语，底部 */
        ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(
                false, true);
        // 上拉Label
        endLabels.setPullLabel("上拉加载更多...");
        // 刷新时的Label
        endLabels.setRefreshingLabel("好嘞，正在加载...");
        // 释放时的Label
        endLabels.setReleaseLabel("松开加载更多...");
    }

    /**
     * The page and status are set on the shared helper just before each call, so a request always
     * carries the counter of the tab currently shown, not of the tab that raised it. The request
     * code is echoed back in msg.arg1 and tells actionOne which list to replace or extend.
     */
    private void getOrders(int requestCode) {
        if (currIndex == 0) {
            getOrdersHelper.setStatus(1);
            getOrdersHelper.setPage(currForGoodsPage);
        } else {
            getOrdersHelper.setStatus(2);
            getOrdersHelper.setPage(currIsDonePage);
        }
        getOrdersHelper.getOrders(myApplication, this,
                handlerUtils, requestCode);
    }

    /**
     * 初始化动画
     */
    private void initImageView() {
        cursor = (ImageView) findViewById(R.id.orders_cursor);
        // The cursor drawable is decoded only to read its width; the bitmap itself is not kept.
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.cursor).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor under the first half of the screen. Example: a 720 px wide screen and
        // a 120 px cursor give (360 - 120) / 2 = 120 px.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // The start position is set through the image matrix, so the ImageView's scale type in the
        // layout must honour the matrix for the offset to show.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void initTextView() {
        /** 初始化textView */
        forGoods = (TextView) findViewById(R.id.orders_for_goods);
        dealDone = (TextView) findViewById(R.id.orders_deal_done);

        forGoods.setOnClickListener(OrdersActivity.this);
        dealDone.setOnClickListener(OrdersActivity.this);
    }

    /**
     * initiate Pager Viewer
     */
    private void initPagerViewer() {
        // Both tab pages are inflated once here and kept for the life of the activity.
        // MyPagerAdapter only adds and removes these same two views.
        pager = (ViewPager) findViewById(R.id.orders_viewpage);
        ArrayList<View> list = new ArrayList<View>();
        View forGoodsView = getLayoutInflater().inflate(
                R.layout.layout_orders_forgoods_list, null);
        forGoodsListView = (PullToRefreshListView) forGoodsView.findViewById(
                R.id.orders_forgoods_listview);
        /** 设置PullToRefreshListView的提醒语 */
        initIndicator(forGoodsListView);
        forGoodsListView.setAdapter(forGoodsAdapter);
        forGoodsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Pull-down always restarts at page 1. The REFRESH code makes actionOne clear the
                // list before adding the reply.
                Log.e("TAG", "onPullDownToRefresh");
                currForGoodsPage = 1;
                getOrders(MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                Log.e("TAG", "onPullUpToRefresh");
                // The counter is advanced before the request is sent. If the request fails, the
                // action methods for failure step it back.
                currForGoodsPage++;
                getOrders(MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS_LOADMORE);
            }
        });
        list.add(forGoodsView);
        View dealDoneView = getLayoutInflater().inflate(
                R.layout.layout_orders_isdone_list, null);
        isDoneListView = (PullToRefreshListView) dealDoneView.findViewById(
                R.id.orders_isdone_listview);
        /** 设置PullToRefreshListView的提醒语 */
        initIndicator(isDoneListView);
        isDoneListView.setAdapter(isDoneAdapter);
        isDoneListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                Log.e("TAG", "onPullDownToRefresh");
                currIsDonePage = 1;
                getOrders(MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                Log.e("TAG", "onPullUpToRefresh");
                currIsDonePage++;
                getOrders(MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS_LOADMORE);
            }
        });
        list.add(dealDoneView);
        pager.setAdapter(new MyPagerAdapter(list));
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Done after the listener is set so that opening on the second tab goes through
        // onPageSelected and triggers its first load.
        pager.setCurrentItem(currIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.orders_for_goods: {
            // Tapping the tab already shown does nothing. Switching goes through the pager, so
            // colours, cursor and loading are all handled in onPageSelected.
            if (currIndex == 1) {
                pager.setCurrentItem(0);
            }
            break;
        }
        case R.id.orders_deal_done: {
            if (currIndex == 0) {
                pager.setCurrentItem(1);
            }
            break;
        }
        case R.id.left_btn: {
            finish();
            break;
        }
        }
    }

    /**
     * The cargo and order ids travel as extras. Which row to update is kept in orderPosition and
     * cargoPosition, set just before this call by the evaluate button.
     */
    private void evaluateGoods(int cargoId, int orderId) {
        Intent intent = new Intent(OrdersActivity.this,
                EvaluateGoodsActivity.class);
        intent.putExtra("cargo_id", cargoId);
        intent.putExtra("order_id", orderId);
        startActivityForResult(intent, MyApplication.EVALUATE_CARGO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as backing out of the evaluation screen, leaves
        // the lists untouched.
        if (requestCode == MyApplication.EVALUATE_CARGO_REQUEST
                && resultCode == MyApplication.EVALUATE_CARGO_RESULT) {
            Log.e("onActivity", isDoneList.toString());
            // Marks the cargo as evaluated locally instead of fetching the list again. On rebind
            // getView then hides its evaluate button, which shows only for unevaluated cargo in
            // status-4 orders.
            if (currIndex == 0) {
                forGoodsList.get(orderPosition).getCargos().get(cargoPosition).setEvaluated(
                        true);
            } else {
                isDoneList.get(orderPosition).getCargos().get(cargoPosition).setEvaluated(
                        true);
            }

            Log.e("onActivity", isDoneList.toString());
            refreshData(currIndex);
        }
    }

    /**
     * ViewPager的监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Distance from the first cursor position to the second, one half of the screen width.
         * With offset 120 and bmpW 120 it is 120 * 2 + 120 = 360 px.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 assign an animation. The pager has exactly two pages, so no
            // other position reaches the calls below.
            Animation animation = null;
            switch (position) {
            case 0: {
                animation = new TranslateAnimation(one, 0, 0, 0);
                forGoods.setTextColor(getResources().getColor(
                        R.color.original_price));
                dealDone.setTextColor(getResources().getColor(
                        R.color.discount_price));
                break;
            }
            case 1: {
                animation = new TranslateAnimation(offset, one, 0, 0);
                dealDone.setTextColor(getResources().getColor(
                        R.color.original_price));
                forGoods.setTextColor(getResources().getColor(
                        R.color.discount_price));
                break;
            }

            }
            // currIndex is updated before loading, so the getOrders call below sends the newly
            // selected tab's status and page.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
            if (currIndex == 0) {
                // A tab is fetched on selection only while its list is empty. Otherwise the list
                // already loaded is shown again and is refreshed only by pulling.
                if (forGoodsList == null || forGoodsList.size() <= 0) {
                    currForGoodsPage = 1;
                    getOrders(MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS);
                } else {
                    forGoodsAdapter.notifyDataSetChanged();
                }
            } else {
                if (isDoneList == null || isDoneList.size() <= 0) {
                    currIsDonePage = 1;
                    getOrders(MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS);
                } else {
                    isDoneAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the two tab views in pager order: index 0 is the first tab's list and index 1 is
         * the second tab's list.
         */
        List<View> list = new ArrayList<View>();

        public MyPagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(list.get(position));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            View view = list.get(position);
            pViewPager.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @SuppressLint("InlinedApi")
    class OrdersAdapter extends BaseAdapter {
        /**
         * The same list object that the activity fills, so notifyDataSetChanged is enough to show
         * new data.
         */
        private List<Order> ordersData;

        public OrdersAdapter(List<Order> ordersData) {
            this.ordersData = ordersData;
        }

        @Override
        public int getCount() {
            return ordersData.size();
        }

        @Override
        public Order getItem(int position) {
            return ordersData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids change whenever orders are removed or inserted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view recycling: the child views are looked up once per inflated row and
            // cached in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_orders_viewpage_listview, null);

                viewHolder.orderNum = (TextView) convertView.findViewById(
                        R.id.item_orders_order_num);
                viewHolder.createTime = (TextView) convertView.findViewById(
                        R.id.item_orders_create_time);
                viewHolder.status = (TextView) convertView.findViewById(
                        R.id.item_orders_status);
                viewHolder.countPrice = (TextView) convertView.findViewById(
                        R.id.item_orders_count_price);
                viewHolder.cancelDel = (Button) convertView.findViewById(
                        R.id.item_orders_cancel_del);
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(
                        R.id.item_orders_cargos_layout);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Order order = getItem(position);
            /** 给每一个订单对象的View赋值 */
            viewHolder.orderNum.setText("订单号：" + order.getOrder_num());
            viewHolder.createTime.setText(order.getCreate_time());
            viewHolder.status.setText(Order.getOrderStatusString(order.getStatus()));
            viewHolder.countPrice.setText("¥" + order.getSum_num());
            // Button rule by order status: 2 or 4 shows a delete button, 3 hides it, and every
            // other status shows a cancel button. The button text is later read back to choose the
            // server action.
            if (order.getStatus() == 2
                    || order.getStatus() == 4) {
                viewHolder.cancelDel.setVisibility(View.VISIBLE);
                viewHolder.cancelDel.setText("删除");
            } else if (order.getStatus() == 3) {
                viewHolder.cancelDel.setVisibility(View.GONE);
            } else {
                viewHolder.cancelDel.setVisibility(View.VISIBLE);
                viewHolder.cancelDel.setText("取消");
            }

            /** 创建在此订单数据下的商品列表图 */
            final List<Cargo> cargos = order.getCargos();
            // Recycled rows still hold the previous order's cargo views, so the cargo block is
            // emptied before being rebuilt for this order.
            viewHolder.linearLayout.removeAllViews();
            for (final Cargo cargo : cargos) {
                View view = getLayoutInflater().inflate(
                        R.layout.item_verify_orders_cargo_list, null);
                ImageView pic = (ImageView) view.findViewById(
                        R.id.item_verify_orders_pic);
                TextView name = (TextView) view.findViewById(
                        R.id.item_verify_orders_name);
                TextView price = (TextView) view.findViewById(
                        R.id.item_verify_orders_price);
                TextView num = (TextView) view.findViewById(
                        R.id.item_verify_orders_num);
                final Button evaluate = (Button) view.findViewById(
                        R.id.item_verify_evaluate);

                aQueryUtils.loadImageToWeight(aQueryUtils.getAqery(), pic,
                        cargo.getPic_url());
                name.setText(cargo.getName());
                price.setText("¥" + cargo.getDiscountPrice());
                num.setText("x" + cargo.getNum());
                viewHolder.linearLayout.addView(view);
                // Each cargo row is followed by a gray divider image, so an order with n cargos
                // adds 2n children.
                ImageView imageView = new ImageView(OrdersActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                imageView.setBackgroundResource(R.drawable.gray_parting_line);
                viewHolder.linearLayout.addView(imageView);
                /** 拥有评价功能的订单只能是 已成交，未评价 订单 */
                if (order.getStatus() == 4
                        && !cargo.isEvaluated()) {
                    evaluate.setVisibility(View.VISIBLE);
                    evaluate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Captured when the click happens rather than when the row is bound,
                            // so the sub-activity's result updates the row that was tapped.
                            orderPosition = position;
                            // indexOf finds the first cargo that equals this one. This matches the
                            // loop position as long as no two cargos in the order compare as
                            // equal.
                            cargoPosition = cargos.indexOf(cargo);
                            evaluateGoods(cargo.getId(), order.getId());
                        }
                    });
                } else {
                    evaluate.setVisibility(View.GONE);
                }
            }
            viewHolder.cancelDel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Button button = (Button) v;
                    // Set before the dialog is shown, so the position is fixed even if the user
                    // scrolls before confirming.
                    orderPosition = position;
                    ProgressUtils.showDialog(OrdersActivity.this, "提示",
                            "确定要" + button.getText().toString() + "订单吗？", true,
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    // The server action is chosen from the visible button text set
                                    // above: "删除" leads to delOrders and anything else to
                                    // unsetOrders.
                                    if (button.getText().toString().equals("删除")) {
                                        cancelOrDelOrder("delOrders",
                                                MyApplication.REQUESTCODE_DEL_ORDER);

                                    } else {
                                        cancelOrDelOrder("unsetOrders",
                                                MyApplication.REQUESTCODE_CANCEL_ORDER);
                                    }
                                }
                            }, true, "取消", null);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView orderNum;
            TextView createTime;
            TextView status;
            TextView countPrice;
            Button cancelDel;
            LinearLayout linearLayout;
        }
    }

    /**
     * Runs the network call on the application's pool so the UI thread does not block. The
     * progress dialog shown first is expected to be closed by whoever handles the reply.
     */
    private void cancelOrDelOrder(final String connector, final int requestCode) {
        ProgressUtils.showProgress(this);
        myApplication.getPool().submit(new Runnable() {

            @Override
            public void run() {
                try {
                    int id;
                    // The order id is read on the pool thread when the task runs, using currIndex
                    // and orderPosition as they stand then, not as they were when the dialog was
                    // confirmed.
                    if (currIndex == 0) {
                        id = forGoodsList.get(orderPosition).getId();
                    } else {
                        id = isDoneList.get(orderPosition).getId();
                    }
                    // The request sends a JSON body holding only the order id. requestCode comes
                    // back in msg.arg1 so actionOne knows whether to remove or re-status the row.
                    new HttpUtils(handlerUtils).connectHttp(connector,
                            new JSONObject().put("id", id), requestCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Only the given tab's adapter and indicator are refreshed: a list's reply names its own tab,
     * which need not be the one showing by then.
     */
    private void refreshData(int index) {
        if (index == 0) {
            forGoodsAdapter.notifyDataSetChanged();
            forGoodsListView.onRefreshComplete();
        } else {
            isDoneAdapter.notifyDataSetChanged();
            isDoneListView.onRefreshComplete();
        }
    }

    @Override
    public void actionOne(Message msg) {
        // Full loads and refreshes replace the tab's list, and load-more replies append to it.
        // Delete and cancel replies change a single row at orderPosition in the tab shown at that
        // moment.
        switch (msg.arg1) {
        case MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS:
        case MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS_REFRESH: {
            int counts = JsonUtils.getCounts(msg.obj.toString());
            // Pages hold 10 orders, so the count is rounded up. Example: 25 orders gives 25 % 10 =
            // 5, not zero, so 25 / 10 + 1 = 3 pages; 30 orders gives exactly 3.
            pageForGoodsCount = counts % 10 == 0 ? counts
                    / 10
                    : counts / 10 + 1;
            // On the last page pull-up is turned off by allowing only pull-from-start. Otherwise
            // both directions stay enabled so the next page can be requested.
            if (currForGoodsPage == pageForGoodsCount) {
                forGoodsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                forGoodsListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            forGoodsList.clear();
            forGoodsList.addAll(JsonUtils.getOrders(msg.obj.toString()));
            refreshData(0);
            break;
        }
        // Same page-count logic as the full load, but the reply is appended to the existing rows
        // instead of replacing them.
        case MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS_LOADMORE: {
            int counts = JsonUtils.getCounts(msg.obj.toString());
            pageForGoodsCount = counts % 10 == 0 ? counts
                    / 10
                    : counts / 10 + 1;
            if (currForGoodsPage == pageForGoodsCount) {
                forGoodsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                forGoodsListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            forGoodsList.addAll(JsonUtils.getOrders(msg.obj.toString()));
            refreshData(0);
            break;
        }
        case MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS:
        case MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS_REFRESH: {
            int counts = JsonUtils.getCounts(msg.obj.toString());
            pageIsDoneCount = counts % 10 == 0 ? counts
                    / 10
                    : counts / 10 + 1;
            if (currIsDonePage == pageIsDoneCount) {
                isDoneListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                isDoneListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            isDoneList.clear();
            isDoneList.addAll(JsonUtils.getOrders(msg.obj.toString()));
            refreshData(1);
            break;
        }
        case MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS_LOADMORE: {
            int counts = JsonUtils.getCounts(msg.obj.toString());
            pageIsDoneCount = counts % 10 == 0 ? counts
                    / 10
                    : counts / 10 + 1;
            if (currIsDonePage == pageIsDoneCount) {
                isDoneListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                isDoneListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            isDoneList.addAll(JsonUtils.getOrders(msg.obj.toString()));
            refreshData(1);
            break;
        }
        case MyApplication.REQUESTCODE_DEL_ORDER: {
            if (currIndex == 0) {
                // The row is removed locally instead of reloaded. Rows below it move up by one,
                // and getView re-reads positions on rebind.
                forGoodsList.remove(orderPosition);
            } else {
                isDoneList.remove(orderPosition);
            }
            refreshData(currIndex);

            // The toast shows whatever text JsonUtils.getRetErr pulls from the server reply, even
            // on success.
            Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()),
                    Toast.LENGTH_SHORT).show();
            break;
        }
        case MyApplication.REQUESTCODE_CANCEL_ORDER: {
            if (currIndex == 0) {
                // A cancelled order is set to status 2 locally, so on rebind its button turns from
                // cancel into delete.
                forGoodsList.get(orderPosition).setStatus(2);
            } else {
                isDoneList.get(orderPosition).setStatus(2);
            }
            refreshData(currIndex);
            Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()),
                    Toast.LENGTH_SHORT).show();
            break;
        }
        }
    }

    @Override
    public void actionTwo(Message msg) {
        // A failed pull-up's page is asked for again next time.
        if (msg.arg1 == MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS_LOADMORE) currForGoodsPage--;
        if (msg.arg1 == MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS_LOADMORE) currIsDonePage--;
        forGoodsListView.onRefreshComplete();
        isDoneListView.onRefreshComplete();
        Toast.makeText(this, JsonUtils.getRetErr(msg.obj.toString()),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Same rollback as actionTwo, but the message comes from a string resource instead of the
     * reply body, since this path shows the connection-failure text.
     */
    @Override
    public void actionThree(Message msg) {
        if (msg.arg1 == MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS_LOADMORE) currForGoodsPage--;
        if (msg.arg1 == MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS_LOADMORE) currIsDonePage--;
        // Both tabs' indicators are stopped whichever request failed, so neither list is left
        // showing a spinner.
        forGoodsListView.onRefreshComplete();
        isDoneListView.onRefreshComplete();
        Toast.makeText(this, getString(R.string.connect_faild),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Same rollback and indicator reset as the other failure paths, showing the timeout message
     * from resources.
     */
    @Override
    public void actionDefault(Message msg) {
        if (msg.arg1 == MyApplication.REQUESTCODE_GET_FOR_GOODS_ORDERS_LOADMORE) currForGoodsPage--;
        if (msg.arg1 == MyApplication.REQUESTCODE_GET_IS_DONE_ORDERS_LOADMORE) currIsDonePage--;
        forGoodsListView.onRefreshComplete();
        isDoneListView.onRefreshComplete();
        Toast.makeText(this, getString(R.string.connect_timeout),
                Toast.LENGTH_SHORT).show();
    }

}
