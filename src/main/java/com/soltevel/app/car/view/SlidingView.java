/*
 * Slides a content frame sideways to uncover a menu lying beneath it. The frame holds the main
 * view plus a black shadow overlay, and its horizontal scroll runs from 0 (closed) to minus the
 * menu width (open). Taps and toggle() start a 500 ms Scroller animation, which computeScroll
 * advances frame by frame through scrollTo; scrollTo also updates the shadow. Dragging is handled
 * only for gestures that begin to the right of a fully open menu: onInterceptTouchEvent claims
 * such a down event and sets intercepting, then onTouchEvent follows the finger and snaps on
 * release.
 */
package com.soltevel.app.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 
 * @ClassName: SlidingView 
 * @Description: 滑动窗口
 *
 */
public class SlidingView extends ViewGroup {

  private FrameLayout contentFrame;
  private Scroller scroller;
  private int touchSlop;

  private float downX;
  private float downY;
  private boolean shadowEnabled=true;
  private View shadowView;

  /**
   * These keep the down position for the whole gesture, unlike downX, which moves with each move
   * event. Release uses them to tell a tap from a drag.
   */
  private float pressX,pressY;

  private View detailView;
  private View menuView;

  /**
   * Set on each down event by onInterceptTouchEvent. Once a down is claimed, the rest of that
   * gesture goes straight to onTouchEvent, which reads this flag.
   */
  private boolean intercepting;

  public SlidingView(Context context) {
    super(context);
    initView();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    contentFrame.measure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The content frame always fills this view; the scroll offset, not the layout, is what moves
    // it.
    contentFrame.layout(0, 0, r - l, b - t);
  }

  private void initView(){
    contentFrame = new FrameLayout(this.getContext());
    contentFrame.setBackgroundColor(Color.BLACK);

    scroller = new Scroller(this.getContext());

    ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
    touchSlop = configuration.getScaledTouchSlop();

    super.addView(contentFrame);

    // A click on the view itself toggles the menu.
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        toggle();
      }
    });
  }

  /**
   * 
   * @Title: setView 
   * @Description: 设置主窗口
   * @param view
   */
  public void setView(View view){
    // Removing all children also drops the previous shadow; addShadow then puts a new one above
    // the new view.
    if(contentFrame.getChildCount()>0){
      contentFrame.removeAllViews();
    } 
    contentFrame.addView(view);
    addShadow();
    
  }

  private void addShadow(){
    if(!shadowEnabled ||this.getContext()==null){
      return;
    }

    shadowView=new View(this.getContext());

    shadowView.setBackgroundColor(Color.BLACK);
    shadowView.setVisibility(GONE);

    contentFrame.addView(shadowView,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    shadowView.bringToFront();
  }

  /**
   * Every scroll, including each animation frame from computeScroll, passes through here, so the
   * shadow follows the current offset.
   */
  public void scrollTo(int x,int y){
    super.scrollTo(x, y);
    this.postInvalidate();
    updateShadow(x);
  }

  private void updateShadow(int scrollX){
    if(shadowView==null ||getDetailViewWidth()<=0 ){
      return;
    }
    // The overlay is hidden at exactly zero scroll. At any other offset it is shown with an alpha
    // derived from scrollX over the detail view's width, scaled by 0.7.
    float fraction=(float)scrollX/getDetailViewWidth();

    if(fraction==0.0f){
      shadowView.setVisibility(GONE);
    }else{
      if(shadowView.getVisibility()!=VISIBLE){
        shadowView.setVisibility(VISIBLE);
      }
      fraction=-fraction*0.7f;
      shadowView.setAlpha(-fraction);
    }
  }

  /**
   * Called by the framework while drawing. invalidate() requests the next frame until the Scroller
   * finishes, after which the children's drawing caches are turned off.
   */
  public void computeScroll(){
    if(!scroller.isFinished()){
      if(scroller.computeScrollOffset()){
        int oldX=getScrollX();
        int oldY=getScrollY();

        int currX=scroller.getCurrX();
        int currY=scroller.getCurrY();

        if(oldX!=currX||oldY!=currY){
          scrollTo(currX, currY);
        }
        invalidate();
      }else{
        disableDrawingCache();
      }
    }else{
      disableDrawingCache();
    }
  }

  public boolean onInterceptTouchEvent(MotionEvent ev){
    boolean handledMenu = true;
    int action=ev.getAction();

    float x=ev.getX();
    float y=ev.getY();

    switch(action){
    case MotionEvent.ACTION_DOWN:
      // 菜单打开时点击菜单右侧区域，拦截事件
      if(menuView!=null&&menuView.getWidth()>0){
        int menuWidth=menuView.getWidth();
        // A down event is claimed only when the menu is fully open and x lies beyond the menu
        // width; otherwise the case falls through to default, which clears intercepting and lets
        // children get the event. With a 600-pixel menu at scrollX -600, a down at x = 700 is
        // claimed.
        if(getScrollX()==-menuWidth&&x>(menuWidth)){
          intercepting=true;
          break;
        }
      }
    default:
      intercepting=false;
      handledMenu=false;
      break;
    }
    return handledMenu;
  }

  public boolean onTouchEvent(MotionEvent ev){
    boolean handled=false;
    if(intercepting){
      int action=ev.getAction();

      float x=ev.getX();
      float y=ev.getY();

      switch(action){
      case MotionEvent.ACTION_DOWN:
        downX=x;
        downY=y;
        pressX=downX;
        pressY=downY;
        handled=true;
        break;
      case MotionEvent.ACTION_MOVE:
        // dx is positive when the finger moves left, which closes the menu, and negative when it
        // moves right, which opens it. Each branch clamps the offset to the range from minus the
        // menu width to 0. With a 600-pixel menu at -20 and dx 50, newX would be 30, so it scrolls
        // by 20 and stops at 0.
        float dx=downX-x;
        downX=x;

        float currentX=getScrollX();
        float newX=currentX+dx;
        if(dx<0 &&currentX>-menuView.getWidth()){
          if(newX<-menuView.getWidth()){
            scrollBy((int)(-menuView.getWidth()-currentX), 0);
          }else{
            scrollBy((int)dx,0);
          }
        }
        if(dx>0 && currentX<0){
          if(newX >0){
            scrollBy((int)-currentX,0);
          }else{
            scrollBy((int)dx,0);
          }
        }
        handled=true;
        break;
      case MotionEvent.ACTION_UP:
        // A release at exactly the press point counts as a tap and toggles. Otherwise the menu
        // snaps to the nearer end: with a 600-pixel menu, -250 is above -300 and closes by 250,
        // while -400 opens by a further -200.
        if(x==pressX&&y==pressY){
          toggle();
        }else{
          int currentScrollX=getScrollX();
          if(currentScrollX>-(menuView.getWidth()/2)){
            smoothScrollBy(-currentScrollX);
          }else{
            smoothScrollBy(-menuView.getWidth()-currentScrollX);
          }

        }
        handled=true;
        break;
      default:
      }
    }
    return handled;
  }

  private int getMenuViewWidth(){
    if(menuView==null){
      return 0;
    }
    return menuView.getWidth();
  }
  
  private int getDetailViewWidth(){
    if(detailView==null){
      return 0;
    }
    return detailView.getWidth();
  }

  protected void onDraw(Canvas  canvas){
    super.onDraw(canvas);
  }

  public View getDetailView(){
    return detailView;
  }

  public void setDetailView(View detailView){
    this.detailView=detailView;
  }

  public View getMenuView(){
    return menuView;
  }

  public void setMenuView(View menuView){
    this.menuView = menuView;
  }

  /**
   * 
   * @Title: toggle 
   * @Description: 切换窗口
   */
  public void toggle(){
    // Acts only at the two rest positions; when a drag or animation leaves the offset in between,
    // the call does nothing. menuView must be set, since its width is read without a null check.
    int menuWidth = menuView.getWidth();
    int currentScroll = this.getScrollX();
    if(currentScroll == 0){
      this.smoothScrollBy(-(menuWidth));
    }else if(currentScroll == -menuWidth){
      this.smoothScrollBy(menuWidth);
    }
  }
  /**
   * 
   * @Title: isOpen 
   * @Description: 获取当前窗口状态
   * @return 菜单是否已打开
   */
  public boolean isOpen(){
    return this.getScrollX()!=0;
  }
  
  void smoothScrollBy(int dx){
    // Every animation lasts 500 ms regardless of distance, and invalidate() triggers the first
    // computeScroll.
    int duration = 500;
    int oldScrollX=this.getScrollX();
    scroller.startScroll(oldScrollX, this.getScrollY(), dx, this.getScrollY(), duration);
    invalidate();
  }
  void disableDrawingCache(){
    int childCount=this.getChildCount();
    for(int i=0;i<childCount;i++){
      View v=getChildAt(i);
      v.setDrawingCacheEnabled(false);
    }
  }

}
