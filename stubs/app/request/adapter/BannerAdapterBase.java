// Stand-in for the ad mediation library's base of a banner / native banner adapter.
package app.request.adapter;

public abstract class BannerAdapterBase extends BaseAdapter {

    public abstract void onResume();

    public abstract void onPause();
}
