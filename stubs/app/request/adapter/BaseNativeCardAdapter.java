// Stand-in for the ad mediation library's base of a native card adapter.
package app.request.adapter;

public abstract class BaseNativeCardAdapter extends BaseAdapter {
}
