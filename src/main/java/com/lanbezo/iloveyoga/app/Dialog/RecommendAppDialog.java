/*
 * Activity shown as a dialog that pages through recommended apps passed in the "recmdArrayList"
 * intent extra. The first page receives the whole list, and each later page receives up to nine
 * items, starting at index 8. Arrow images follow the selected page, and the "recmd" extra decides
 * whether the quit label shows and how back is handled. A RecommendAppUtils service is started in
 * onStart and unbound in onStop.
 */
package com.lanbezo.iloveyoga.app.Dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.iloveyoga.R;
import com.lanbezo.iloveyoga.app.JavaBean.AppDataItem;
import com.lanbezo.iloveyoga.app.RecommendFragmentOne;
import com.lanbezo.iloveyoga.app.RecommendFragmentTwo;
import com.lanbezo.iloveyoga.app.SlideRecommendAppDialogPagerAdapter;
import com.lanbezo.iloveyoga.app.utils.RecommendAppUtils;

import java.util.ArrayList;

public class RecommendAppDialog extends FragmentActivity {
  private ViewPager mViewPager;

  private ArrayList<Fragment> fragmentArrayList;
  /**
   * Static, so each onCreate replaces the list shared by every instance of this activity.
   */
  private static ArrayList<AppDataItem> mAppItems; 
  private final int  EACH_PAGE_NUM = 9;                    //每页有9条广告
  private int mPageCount = 0;                              //总页数

  private ImageView mPre;
  private ImageView mNext;
  private TextView quit;
  private String sign;
  
  private RecommendAppUtils mRecommendAppUtils;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.slide_recommend_dialog);

    mViewPager = (ViewPager) findViewById(R.id.viewpager);
    quit =(TextView) findViewById(R.id.quit);
    // "click" and "quit" are the values that onCreate and onBackPressed act on.
    sign = this.getIntent().getStringExtra("recmd");
    mAppItems = getIntent().getParcelableArrayListExtra("recmdArrayList");
    
    initFragment();
    // Without items the pager gets no adapter, and fragmentArrayList stays empty.
    if(mAppItems != null){
      mViewPager.setAdapter(new SlideRecommendAppDialogPagerAdapter(getSupportFragmentManager(), fragmentArrayList,mAppItems));
     } 
    if("quit".equals(sign)){   
      quit.setVisibility(View.VISIBLE);
    }
    mPre = (ImageView) findViewById(R.id.pre);
    mNext =(ImageView) findViewById(R.id.next);
    // The next arrow is shown only when there is more than one page, and the previous arrow starts
    // with the layout's visibility.
    if (fragmentArrayList.size()>1) {
      mNext.setVisibility(View.VISIBLE);
    }
  
    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      
      @Override
      public void onPageSelected(int index) {
        // The first page shows only the next arrow, the last page only the previous arrow, and
        // middle pages show both.
        if (index==0) {
          mNext.setVisibility(View.VISIBLE);
          mPre.setVisibility(View.INVISIBLE);
        } else if (index==fragmentArrayList.size()-1) {
          mNext.setVisibility(View.INVISIBLE);
          mPre.setVisibility(View.VISIBLE);
        } else {
          mNext.setVisibility(View.VISIBLE);
          mPre.setVisibility(View.VISIBLE);
        }
      }
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
      
      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }
  
  
  @Override
  protected void onStart() {
    super.onStart();
    // Created and started in onStart to pair with the unbindService call in onStop.
    mRecommendAppUtils = RecommendAppUtils.newInstance(this);
    mRecommendAppUtils.startService(this);
  }
 
  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Page count example: 20 items give (20-8)%9 = 3, not zero, so 12/9+2 = 3 pages. 17 items give
   * 9%9 = 0, so 9/9+1 = 2 pages. With 8 or fewer items there is 1 page, and with none there are 0.
   */
  public void initFragment(){

    //计算页数
    if(mAppItems == null || mAppItems.size()==0){
    } else if(mAppItems.size()<=8){
      mPageCount = 1;
    } else if((mAppItems.size()-8)%EACH_PAGE_NUM == 0){
      mPageCount = (mAppItems.size()-8)/EACH_PAGE_NUM+1;
    }else {
      mPageCount = (mAppItems.size()-8)/EACH_PAGE_NUM+2;
    }
    
    fragmentArrayList = new ArrayList<Fragment>();
    if (mAppItems==null||mAppItems.size()== 0) {
      
    } else {
    //创建第一页Fragment
    RecommendFragmentOne recommendFragment=new RecommendFragmentOne(mAppItems);
    fragmentArrayList.add(recommendFragment);
    }
    // Later pages start at index 8, after the eight items the page count reserves for the first
    // page.
    int beginIndex = EACH_PAGE_NUM-1;
    int endIndex = 0;
    ArrayList<AppDataItem> appDataItems =new ArrayList<AppDataItem>();
    for (int i = 1; i < mPageCount; i++) {      //创建第2页的Fragment
      appDataItems = new ArrayList<AppDataItem>();
      // Clamps the last page to the list size, e.g. with 20 items page two takes indices 8 to 16
      // and page three takes 17 to 19.
      if ((beginIndex + EACH_PAGE_NUM) > mAppItems.size()) {
        endIndex = mAppItems.size();
      } else {
        endIndex = beginIndex + EACH_PAGE_NUM;
      }
      for (int j = beginIndex; j < endIndex; j++) {
        // Null entries are skipped, so a page can hold fewer than nine items.
        if(mAppItems.get(j) != null){
        appDataItems.add(mAppItems.get(j));       
      }
      }
      beginIndex += EACH_PAGE_NUM;
      RecommendFragmentTwo recommendFragmentTwo = new RecommendFragmentTwo(appDataItems);
      fragmentArrayList.add(recommendFragmentTwo);

    }
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    mRecommendAppUtils.unbindService(this);
  }


  @Override
  public void onBackPressed() {
    // Only the "click" and "quit" signs close the activity on back. "quit" also returns RESULT_OK
    // to the caller, and any other sign leaves the back key ignored.
    if("click".equals(sign)){   //点击进入
      finish();
    }else if("quit".equals(sign)){   //退出程序
      setResult(RESULT_OK);
      finish();
    }
  }

}
