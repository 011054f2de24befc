package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.intro.permissions.PermissionIntroFragment;

/**
 * Intro pages: one permission slide per page id, the id being the slide's index in its resource arrays.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter
{
    private final List<Integer> pageIds;

    public IntroPagerAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pageIds)
    {
        super(fragmentManager, behavior);
        this.pageIds = pageIds;
    }

    @Override
    public Fragment getItem(int position)
    {
        return PermissionIntroFragment.newInstance(pageIds.get(position), pageIds.size());
    }

    @Override
    public int getCount()
    {
        return pageIds.size();
    }
}
