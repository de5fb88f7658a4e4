/*
 * Stacks a left menu view, an optional right-aligned view and a full-size SlidingView holding the
 * main view inside one RelativeLayout. Because the SlidingView is added last, it is drawn above
 * the others, and scrolling it exposes the menu. setMainView hands the current menu view to the
 * SlidingView, so setMenuView or setMenuViewWithWidth has to come before it. toggle and isOpen
 * need setMainView to have run first.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 
 * @ClassName: SlidingMenu 
 * @Description: 侧滑菜单
 *
 */
public class SlidingMenu extends RelativeLayout{

  private SlidingView slidingView;
  private View menuView;
  private View detailView;
  
  private int menuWidth=0;
  
  public SlidingMenu(Context context) {
    super(context);
  }

  public SlidingMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    
  }

  public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  /**
   * @Title: setRightView 
   * @Description: 设置右侧窗口
   * @param rightView
   */
  public void setRightView(View rightView){
    LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    params.addRule(ALIGN_PARENT_RIGHT);
    addView(rightView,params);
    this.detailView=rightView;
  }
  
  /**
   * The width is stored before setMenuView reads it. A width of 0 or less makes the menu wrap its
   * content.
   */
  public void setMenuViewWithWidth(View menuView,int menuWidth){
    this.menuWidth=menuWidth;
    this.setMenuView(menuView);
  }

  /**
   * 
   * @Title: setMenuView 
   * @Description:左侧菜单窗口
   * @param menuView
   */
  public void setMenuView(View menuView){
    int width=LayoutParams.WRAP_CONTENT;
    if(menuWidth>0){
      width=menuWidth;
    }
    LayoutParams params=new LayoutParams(width, LayoutParams.MATCH_PARENT);
    params.addRule(ALIGN_PARENT_LEFT);
    addView(menuView,params);
    this.menuView=menuView;
  }
  
  public void setMainView(View mainView){
    View mainChild=mainView;
    mainChild.setClickable(true);
    LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    
    slidingView=new SlidingView(this.getContext());
    slidingView.setView(mainChild);
    addView(slidingView,params);
    // The main view replaces any view stored by setRightView as the detail view. Its width is what
    // the SlidingView shadow is scaled against.
    this.detailView=mainChild;
    slidingView.setMenuView(menuView);
    slidingView.setDetailView(detailView);
    slidingView.invalidate();
    
  }
  /**
   * 
   * @Title: toggle 
   * @Description: 切换窗口
   */
  public void toggle(){
    slidingView.toggle();
  }
  
  /**
   * Any non-zero scroll counts as open, even partway through an animation.
   */
  public boolean isOpen(){
    return slidingView.isOpen();
  }


}
