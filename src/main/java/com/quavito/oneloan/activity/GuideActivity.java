/*
 * Shows a swipeable set of onboarding pages built from three images, with a circle indicator under
 * the pager. Only the last page carries the bottom buttons. One opens MainActivity and then
 * RegisterActivity, the other opens only MainActivity, and both close this screen and store the
 * guide_flag preference as true. The page-change listener hides the indicator while that last page
 * is selected.
 */
package com.quavito.oneloan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavito.library.base.BaseViewPageAdapter;
import com.quavito.library.cache.AppPreferences;
import com.quavito.oneloan.R;
import com.quavito.oneloan.activity.main.MainActivity;
import com.quavito.oneloan.activity.user.RegisterActivity;
import com.quavito.oneloan.base.BaseActivity;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class GuideActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    private BaseViewPageAdapter pageAdapter;
    private ViewPager guideVP;
    private CircleIndicator indicator;
    private ArrayList<View> pageList;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // The adapter is attached while it is still empty; the pages are handed to it later in
        // initGuidePager.
        pageAdapter = new BaseViewPageAdapter();
        pageList = new ArrayList<>();
        guideVP = (ViewPager) findViewById(R.id.guideVP);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        guideVP.setAdapter(pageAdapter);
    }

    @Override
    protected void loadData() {
        // The list order is the page order, so img_guide1 is the final page with the buttons.
        ArrayList<Integer> imgList = new ArrayList<>();
        imgList.add(R.mipmap.img_guide2);
        imgList.add(R.mipmap.img_guide3);
        imgList.add(R.mipmap.img_guide1);
        initGuidePager(imgList);
    }

    private void initGuidePager(ArrayList<Integer> imgList) {

        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < imgList.size(); i++) {
            View view = inflater.inflate(R.layout.layout_guidepage, null);
            SimpleDraweeView pageIV = (SimpleDraweeView) view.findViewById(R.id.pageIV);
            pageIV.setImageResource(imgList.get(i));

            Button goBT = (Button) view.findViewById(R.id.goBT);
            TextView lookTV = (TextView) view.findViewById(R.id.lookTV);
            LinearLayout bottomLL = (LinearLayout) view.findViewById(R.id.bottomLL);
            // With three images, pages 0 and 1 keep their bottom bar INVISIBLE, so it still takes
            // space. Only page 2 shows the bar and gets click listeners.
            if (i < imgList.size() - 1) {
                bottomLL.setVisibility(View.INVISIBLE);
            } else {
                bottomLL.setVisibility(View.VISIBLE);
                goBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击进入app后进入首页
                        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                        startActivity(intent);
                        //进入app后，调出注册页面
                        Intent intent2 = new Intent(GuideActivity.this, RegisterActivity.class);
                        // Started second, so RegisterActivity opens on top of MainActivity.
                        startActivity(intent2);
                        GuideActivity.this.finish();
                        // Runs after finish, which only schedules the close, so the flag is still
                        // written.
                        saveGuideFlag();
                    }
                });

                lookTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击进入app后进入首页
                        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                        startActivity(intent);
                        GuideActivity.this.finish();
                        saveGuideFlag();
                    }
                });
            }

            pageList.add(view);
        }

        // The pages are set before the indicator is bound to the pager, so it sees the filled
        // adapter.
        pageAdapter.setData(pageList);
        indicator.setViewPager(guideVP);
    }

    @Override
    protected void setListener() {
        super.setListener();
        guideVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three pages, selecting position 2 hides the dots, and moving back to 0 or 1
                // shows them again. This reads pageList, so it relies on initViews having created
                // it.
                if (position == pageList.size() - 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 保存引导页显示标识
     *
     */
    private void saveGuideFlag() {
        // Only this key is written here; nothing in this class reads it.
        AppPreferences.putBoolean("guide_flag", true);
    }
}
