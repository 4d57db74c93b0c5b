/*
 * Horizontal scroll view that consumes no touch itself: onTouchEvent always returns false. Drags
 * do not scroll it and the touch stream goes back to the parent, while scrolling from code still
 * works.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public final class HScroll
  extends HorizontalScrollView
{
  public HScroll(Context context)
  {
    super(context);
  }
  
  public HScroll(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public HScroll(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent ev)
  {
    return false;
  }
}
