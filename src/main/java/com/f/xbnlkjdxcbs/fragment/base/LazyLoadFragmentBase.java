package com.f.xbnlkjdxcbs.fragment.base;

/**
 * A ViewPager page that loads its data only when it is shown. The pager marks the shown page
 * visible (setUserVisibleHint); isVisible follows that mark, and lazyLoad() runs when the page
 * becomes visible with its view made. A page whose view is made after it became visible calls
 * lazyLoad() itself at the end of onCreateView.
 */
public abstract class LazyLoadFragmentBase extends FragmentBase {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && getView() != null) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
