package com.ixvibex.main

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * Navigator of the bottom tabs: it hides the current tab's fragment and shows the chosen one
 * (adding it the first time) instead of replacing it, so each tab keeps its views and state.
 * A hidden tab is held at STARTED, so showing it resumes it and its onResume refreshes it.
 * The fragments are tagged with their destination id.
 */
@Navigator.Name("keep_state_fragment")
class KeepStateNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, manager, containerId) {

    /**
     * Returns the destination when its fragment is added (the first visit of a tab), so the
     * NavController records it; showing a tab already added returns null, adding nothing to the
     * back stack.
     */
    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        val tag = destination.id.toString()
        val transaction = manager.beginTransaction()

        val currentFragment = manager.primaryNavigationFragment
        if (currentFragment != null) {
            // Capping the hidden fragment at STARTED pauses it, so only the shown tab is resumed.
            transaction.hide(currentFragment).setMaxLifecycle(currentFragment, Lifecycle.State.STARTED)
        }

        var fragment = manager.findFragmentByTag(tag)
        val isNew = fragment == null
        if (fragment == null) {
            // First visit: instantiated through the fragment factory and tagged, so the next visit
            // finds it by tag.
            fragment = manager.fragmentFactory.instantiate(context.classLoader, destination.className)
            fragment.arguments = args
            transaction.add(containerId, fragment, tag)
        } else {
            // Raising the cap back to RESUMED makes its onResume run again.
            transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }

        // The shown fragment becomes primary, so the next navigate() knows which one to hide.
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        // commitNow applies at once, so findFragmentByTag sees the fragment on the very next tab
        // tap.
        transaction.commitNow()

        return if (isNew) destination else null
    }
}
