/*
 * Extends the library BaseAdapter so a list can show one extra footer row that reports loading, no
 * more data or a network error. The current state decides the row count in getCount. getView turns
 * the last position into that footer, and every other position is built by the subclass through
 * getRealView. The list's row layout is changed only by calling setState.
 */
package com.quavito.library.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavito.library.R;

/**  
 * 一个封住好了点击加载更多，自定义Adapter继承此类 <br/> 
 */
public class BaseListAdapter extends BaseAdapter {

	/**
	 * STATE_EMPTY_ITEM:末尾添加一个隐藏的空Item<br>
	 * STATE_LESS_ONE_PAGE:列表数据个数小于一个分页，不需要显示加载更多<br>
	 * STATE_LOAD_MORE : 加载更多
	 * STATE_NO_MORE : 没有更多了
	 * STATE_NO_DATA : 数据为空
	 */

	public static final int STATE_EMPTY_ITEM = 0;
	public static final int STATE_LOAD_MORE = 1;
	public static final int STATE_NO_MORE = 2;
	public static final int STATE_NO_DATA = 3;
	public static final int STATE_LESS_ONE_PAGE = 4;
	/**
	 * The footer row shows the network error text in place of the loading spinner.
	 */
	public static final int STATE_NETWORK_ERROR = 5;

	/**
	 * Starts with no footer row, so a new adapter lists only its data.
	 */
	protected int state = STATE_LESS_ONE_PAGE;
	private boolean mLoadMoreHasBg = true;

	/**
	 * 更改列表状态.
	 *
	 * @param state the new state
	 */
	public void setState(int state) {
	    this.state = state;
	}
	 
	/**
	 * 返回当前列表状态 .
	 *
	 * @return the state
	 */
	public int getState() {
	    return state;
	}
	 
	/**
	 * 获取适配器中所有需要显示的Item的个数 .
	 *
	 * @return the count
	 */
	@Override
	public int getCount() {
		
	    int count = 0;

	    // States with a footer add one row after the data. With 10 items and STATE_LOAD_MORE the
	    // count is 11, and position 10 becomes the footer. STATE_NO_DATA reports zero rows
	    // whatever the data size is.
	    switch (getState()) {
	    case STATE_NO_DATA:
	        count = 0;
	        break;

	    case STATE_LOAD_MORE:
	        //显示数据集合的个数,再加上"正在加载更多..."的FooterView
	        count = getDataSize() + 1;
	        break;

	    case STATE_NO_MORE:
	        count = getDataSize() + 1;
	        break;
	    case STATE_NETWORK_ERROR:
	    	count = getDataSize() + 1;
	        break;
	    case STATE_LESS_ONE_PAGE:
	        //显示数据集合的个数,FooterView显示为空
    		count = getDataSize();
	        break;
	    case STATE_EMPTY_ITEM:
	    	count = getDataSize() + 1;
	        //显示数据集合的个数 ,FooterView显示为空，再在后面添加一个空view
	        break;
	    default:
	        //显示数据集合的个数
	        count = getDataSize();
	        break;
	    }
	 
	    return count;
	}
	/**
	 * 设置项目.
	 *
	 * @param position 位置
	 * @param convertView 转换视图
	 * @param parent 父容器
	 * @return the view
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
	    View view = null;
	 
	    // 如果是最后一个Item，则是显示数据状态的Item
	    if (position == getCount() - 1 
	    		&& (getState() == STATE_LOAD_MORE||getState()==STATE_NO_MORE||getState()==STATE_EMPTY_ITEM||getState()==STATE_NETWORK_ERROR) ) {
	        //加载更多...
	    	view = getLayoutInflater(parent.getContext()).inflate(R.layout.layout_load_footer,null);
	    	final TextView loadingTV=(TextView) view.findViewById(R.id.loadingTV);
	    	final TextView noMoreTV=(TextView) view.findViewById(R.id.noMoreTV);
	    	final LinearLayout loadingLL=(LinearLayout) view.findViewById(R.id.loadingLL);
	        switch (getState()) {
		        case STATE_LOAD_MORE:
		        	view.setVisibility(View.VISIBLE);
		        	loadingLL.setVisibility(View.VISIBLE);
		        	loadingTV.setText(R.string.loading);
		        	noMoreTV.setVisibility(View.INVISIBLE);		        	
		            break;
		        case STATE_NO_MORE:
		        	view.setVisibility(View.VISIBLE);
		        	loadingLL.setVisibility(View.INVISIBLE);
		        	noMoreTV.setVisibility(View.VISIBLE);
		        	noMoreTV.setText(R.string.loading_no_more);
		            break;
		        case STATE_NETWORK_ERROR:
		        	view.setVisibility(View.VISIBLE);
		        	loadingLL.setVisibility(View.INVISIBLE);
		        	noMoreTV.setVisibility(View.VISIBLE);
		        	noMoreTV.setText(R.string.loading_net_error);
		        	break;
		        case STATE_EMPTY_ITEM:
		        default:
		        	// STATE_EMPTY_ITEM keeps the row in the count but hides it with GONE, so it
		        	// takes no space.
		        	view.setVisibility(View.GONE);
		        	loadingLL.setVisibility(View.GONE);
	    			noMoreTV.setVisibility(View.GONE);
		            break;
		        }
	        } else {
	            view = getRealView(position, convertView, parent);
	        }
	    return view;
	}
}
