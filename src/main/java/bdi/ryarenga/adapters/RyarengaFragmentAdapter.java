/*
 * Supplies the three pages of a view pager: home, members and messages. getItem and getPageTitle
 * switch on the same positions 0 to 2, and getCount returns 3, so adding a page means changing all
 * three together. The context is kept only to resolve title strings.
 */
package bdi.ryarenga.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import bdi.ryarenga.R;
import bdi.ryarenga.fragments.HomeFragment;
import bdi.ryarenga.fragments.MessageFragment;
import bdi.ryarenga.fragments.UserFragment;

public class RyarengaFragmentAdapter extends FragmentStatePagerAdapter {

    private Context context;

    public RyarengaFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context=context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // A new fragment is created on each call, with null arguments, and the pager calls this
        // whenever it needs that page again.
        switch (position){

            case 0:
                fragment = HomeFragment.newInstance(null, null);
            break;
            case 1:
                fragment = UserFragment.newInstance(null, null);
            break;
            case 2:
                fragment = MessageFragment.newInstance(null, null);
            break;
            // Any position outside 0 to 2 falls back to the home fragment.
            default:
                fragment = HomeFragment.newInstance(null, null);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title=null;

        // Positions outside 0 to 2 match no case and return a null title.
        switch (position){
            case 0:
                title= context.getString(R.string.posts);
            break;
            case 1:
                title=context.getString(R.string.membres);
            break;
            case 2:
                title=context.getString(R.string.messages);
            break;
        }
        return title;
    }
}
