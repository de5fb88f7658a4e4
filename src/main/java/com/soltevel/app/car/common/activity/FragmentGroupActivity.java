/*
 * Hosts fragments in up to two groups of containers and swaps them by index. Every show method
 * asks its three hooks for class, arguments and container, hands them to replace, and stores the
 * result in currentFragment for group 0 or secondaryFragment for group 1. replace reuses a
 * fragment found by its class-name tag and commits through a transaction that subclasses can vary
 * by index and group via getFragmentTransaction. Hooks that are not overridden return null or 0,
 * so a show call for them commits nothing and sets the stored field to null.
 */
package com.soltevel.app.car.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * An activity that shows a primary fragment and optionally a secondary one (a menu, an order or
 * content panel), each in its own container and switched by index. Subclasses name the fragment
 * class, arguments and container for an index through the get*Class/Arguments/ContainerId hooks,
 * and show the first ones from an init hook. The hooks keep the spellings the screens use: the
 * primary group as plain or Primary, the secondary group as Menu, Order, Content or Secondary.
 * The init hooks run in onPostCreate, after the subclass's onCreate has set the layout.
 */
public abstract class FragmentGroupActivity extends FragmentActivity {

    /** The primary fragment last shown; set before its transaction commits. */
    protected Fragment currentFragment;
    /** The secondary fragment last shown. */
    protected Fragment secondaryFragment;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // All seven hooks run in this fixed order on every create, including recreation, when
        // fragments restored with their tags are found and reused by replace.
        initFragment();
        initFragments();
        initPrimaryFragment();
        initDefaultFragment();
        initOrderFragment();
        initContentFragments();
        initSecondaryFragment();
    }

    /**
     * The init hooks are empty until a subclass overrides one.
     */
    protected void initFragment() {
    }

    protected void initFragments() {
    }

    protected void initPrimaryFragment() {
    }

    protected void initDefaultFragment() {
    }

    protected void initOrderFragment() {
    }

    protected void initContentFragments() {
    }

    protected void initSecondaryFragment() {
    }

    /** group is 0 for the primary and 1 for the secondary fragment. */
    protected FragmentTransaction getFragmentTransaction(int index, int group) {
        // The default ignores index and group and returns a fresh transaction from the support
        // manager; overrides receive both so they can vary it.
        return getSupportFragmentManager().beginTransaction();
    }

    public void showFragment(int index) {
        // The plain and Primary hooks both feed group 0 and the same currentFragment, so whichever
        // show call ran last decides it.
        currentFragment = replace(index, 0, getFragmentClass(index), getFragmentArguments(index), getFragmentContainerId(index));
    }

    public void showPrimaryFragment(int index) {
        currentFragment = replace(index, 0, getPrimaryFragmentClass(index), getPrimaryFragmentArguments(index), getPrimaryContainerId(index));
    }

    public void showMenuFragment(int index) {
        // Menu, Order, Content and Secondary all write secondaryFragment, so showing any of them
        // replaces the reference to the one shown before.
        secondaryFragment = replace(index, 1, getMenuFragmentClass(index), getMenuFragmentArguments(index), getMenuContainerId(index));
    }

    public void showOrderFragment(int index) {
        secondaryFragment = replace(index, 1, getOrderFragmentClass(index), getOrderFragmentArguments(index), getOrderFragmentContainerId(index));
    }

    public void showContentFragment(int index) {
        secondaryFragment = replace(index, 1, getContentFragmentClass(index), getContentFragmentArguments(index), getContentContainerId(index));
    }

    public void showSecondaryFragment(int index) {
        secondaryFragment = replace(index, 1, getSecondaryFragmentClass(index), getSecondaryFragmentArguments(index), getSecondaryContainerId(index));
    }

    /**
     * Puts the fragment of this class into the container, reusing the one already tagged with
     * the class name. A null class shows nothing. The commit may run after the state is saved.
     */
    private Fragment replace(int index, int group, Class<? extends Fragment> cls, Bundle args, int containerId) {
        // With no class nothing is committed, and the null returned is what the show method
        // stores.
        if (cls == null) {
            return null;
        }
        FragmentManager manager = getSupportFragmentManager();
        // The tag is the class's full name, so each class has at most one tagged instance and
        // showing the same class again reuses it.
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        if (fragment == null) {
            // args reach only a newly made fragment; a reused one keeps the arguments it was
            // created with.
            fragment = Fragment.instantiate(this, cls.getName(), args);
        }
        // commitAllowingStateLoss lets a show call made after onSaveInstanceState go through
        // instead of throwing, but that change may be lost if the activity is later restored.
        getFragmentTransaction(index, group).replace(containerId, fragment, cls.getName()).commitAllowingStateLoss();
        // The fragment is returned at once, before the asynchronous commit runs, so it may not be
        // attached yet.
        return fragment;
    }

    /**
     * A null class from this hook means nothing is shown, with null arguments and container 0
     * going with it.
     */
    protected Class<? extends Fragment> getFragmentClass(int index) {
        return null;
    }

    protected Bundle getFragmentArguments(int index) {
        return null;
    }

    protected int getFragmentContainerId(int index) {
        return 0;
    }

    protected Class<? extends Fragment> getPrimaryFragmentClass(int index) {
        return null;
    }

    protected Bundle getPrimaryFragmentArguments(int index) {
        return null;
    }

    protected int getPrimaryContainerId(int index) {
        return 0;
    }

    protected Class<? extends Fragment> getMenuFragmentClass(int index) {
        return null;
    }

    protected Bundle getMenuFragmentArguments(int index) {
        return null;
    }

    protected int getMenuContainerId(int index) {
        return 0;
    }

    protected Class<? extends Fragment> getOrderFragmentClass(int index) {
        return null;
    }

    protected Bundle getOrderFragmentArguments(int index) {
        return null;
    }

    protected int getOrderFragmentContainerId(int index) {
        return 0;
    }

    protected Class<? extends Fragment> getContentFragmentClass(int index) {
        return null;
    }

    protected Bundle getContentFragmentArguments(int index) {
        return null;
    }

    protected int getContentContainerId(int index) {
        return 0;
    }

    protected Class<? extends Fragment> getSecondaryFragmentClass(int index) {
        return null;
    }

    protected Bundle getSecondaryFragmentArguments(int index) {
        return null;
    }

    protected int getSecondaryContainerId(int index) {
        return 0;
    }
}
