/*
 * Builds and shows the offerwall's main scrolling list from sponsorship banners and CPE, CPI, CPA
 * and CPS offers held by the hosting AdvancedOfferwallActivity. updateItems runs when the activity
 * is created and on every refresh. It filters sponsorships and gathers top-place offers sorted by
 * their priority. On its first run with any data, it also builds recommend rows from the best-ads
 * config and an adapter over three sections, whose order depends on offerwallListTop. The inner
 * adapter flattens those sections into one row index and picks a sponsorship, recommend-title or
 * plain offer row for each position, while removeItem deletes single entries from the same shared
 * lists and the scroll position toggles the total-reward header.
 */
package com.fendabex.adiscope.core.offerwall.adv.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeSession;
import com.fendabex.adiscope.core.analytics.EventTracker;
import com.fendabex.adiscope.core.display.DisplayUtil;
import com.fendabex.adiscope.core.model.adv.BestAdsConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.OfferwallViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.RecommendTitleViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.holder.SponsorshipViewHolder;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallDetailLauncher;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallStyles;
import com.fendabex.adiscope.core.offerwall.adv.widget.OfferwallUtil;
import com.fendabex.adiscope.core.offerwall.adv.widget.OnOfferwallItemClickListener;
import com.fendabex.adiscope.util.ResId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host must be an AdvancedOfferwallActivity, since every data read casts getActivity() to that
 * type.
 */
public class OfferwallListFragment extends OfferwallBaseFragment {
    /**
     * Stays the same instance for the fragment's life because the adapter holds it as a section;
     * updateItems clears and refills it in place, so a notify shows the new banners.
     */
    private final List<SponsorshipItem> sponsorshipItems = new ArrayList<>();
    /**
     * Same rule as sponsorshipItems: cleared and refilled, never replaced, so the adapter's
     * top-place section stays current.
     */
    private final List<OfferwallItem> topPlaceItems = new ArrayList<>();
    /**
     * These four lists are replaced by fresh copies on each update, and while the adapter is built
     * some become subList views of those copies, so they can't be final; they also feed the empty
     * check and the reward unit.
     */
    private List<OfferwallItem> cpeItems = new ArrayList<>();
    private List<OfferwallItem> cpiItems = new ArrayList<>();
    private List<OfferwallItem> cpaItems = new ArrayList<>();
    private List<OfferwallItem> cpsItems = new ArrayList<>();
    /** The recommend rows the adapter shows, built once with it. */
    private final List<OfferwallItem> recommendOfferwallItems = new ArrayList<>();

    private ListView listView;
    private View totalRewardLayout;
    private OfferwallListAdapter adapter;

    /**
     * Read from the activity's offerwall info before the first update. When true, the sections run
     * top place, recommend, sponsorship and the title row is row 0; otherwise sponsorships come
     * first and the title row follows them.
     */
    boolean offerwallListTop = false;

    public static OfferwallListFragment newInstance() {
        return new OfferwallListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_base_fragment"), container, false);

        totalRewardLayout = view.findViewById(ResId.getId(getActivity(), "layout_total_reward"));
        listView = view.findViewById(ResId.getId(getActivity(), "list_content"));

        // Must run after listView is looked up, since both listeners are set on it.
        setupListeners();

        view.findViewById(ResId.getId(getActivity(), "iv_lightning")).setBackgroundResource(OfferwallStyles.getThemedDrawableId(getActivity(), "_ic_lightning"));
        TextView tvTotalReward = view.findViewById(ResId.getId(getActivity(), "tv_total_reward"));
        tvTotalReward.setTextColor(OfferwallStyles.getThemeColor(getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag has to be read before updateItems: the adapter's section order and its
        // title-row position are both fixed from it.
        AdvancedOfferwallActivity activity = (AdvancedOfferwallActivity) getActivity();
        offerwallListTop = activity.getOfferwallInfo().isOfferwallListTop();

        // Runs after onCreateView, so listView, totalRewardLayout and the getView() used by
        // updateTotalReward all exist.
        updateItems();
    }

    @Override
    public void refresh() {
        // Once the adapter exists, a refresh only refills the sponsorship and top-place sections
        // and the four offer copies; the recommend rows keep what was built the first time.
        updateItems();
    }

    /**
     * Removes at most one entry matching the given item and notifies the adapter only when
     * something was removed; null input or no match changes nothing.
     */
    @Override
    public void removeItem(OfferwallItem item) {
        if (item == null) return;

        if (item.getSponsorshipItem() != null) {

            // Sponsorships match by item id. The loop returns right after remove, so the for-each
            // never steps on over the changed list.
            if (sponsorshipItems != null && sponsorshipItems.size() > 0) {
                for (SponsorshipItem sponsorshipItem : sponsorshipItems) {
                    if (sponsorshipItem.getItemId() == item.getSponsorshipItem().getItemId()) {
                        sponsorshipItems.remove(sponsorshipItem);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } else {

            // Other entries match by group id, searched in the order top place, recommend, CPI,
            // CPA; the CPE and CPS copies are not searched.
            int groupId = item.getGroupId();

            // Falls through to the next list only when nothing was removed
            if (!removeByGroupId(topPlaceItems, groupId)) {
                if (!removeByGroupId(recommendOfferwallItems, groupId)) {
                    if (!removeByGroupId(cpiItems, groupId)) {
                        removeByGroupId(cpaItems, groupId);
                    }
                }
            }
        }
    }

    /**
     * Returns true after removing the first item with this group id, or false when the list is
     * null, empty or has no match. Returning straight after remove keeps the for-each from running
     * on over the modified list. The notify call needs the adapter to exist whenever a match is
     * found.
     */
    private boolean removeByGroupId(List<OfferwallItem> items, int groupId) {
        if (items != null && items.size() > 0) {
            for (OfferwallItem offerwallItem : items) {
                if (offerwallItem.getGroupId() == groupId) {
                    items.remove(offerwallItem);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }

        return false;
    }

    private void setupListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only decides the header at the very top. It shows when row 0 is first and its
                // top edge is at 0, and hides once row 0 is scrolled partly off; while later rows
                // lead, the last state stays.
                if (firstVisibleItem == 0) {

                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0) {
                        totalRewardLayout.setVisibility(View.VISIBLE);
                    } else {
                        totalRewardLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // What opens is chosen by the type of holder tagged on the clicked row, so a row carrying
        // none of these holders opens nothing.
        listView.setOnItemClickListener(new OnOfferwallItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                if (tag instanceof SponsorshipViewHolder) {

                    // The tracked event and the launched detail both use the item at this
                    // position; the event carries the user, unit, item and creative ids.
                    SponsorshipItem sponsorshipItem = (SponsorshipItem) adapter.getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", AdiscopeSession.getInstance().getUserId());
                    bundle.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                    bundle.putInt("itemId", sponsorshipItem.getItemId());
                    bundle.putInt("creativesId", sponsorshipItem.getCreativesId());

                    EventTracker.getInstance().track("sponsorshipClickBig", bundle);

                    OfferwallDetailLauncher.openSponsorship(getActivity(), 0, (SponsorshipItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId());

                } else if (tag instanceof RecommendTitleViewHolder || tag instanceof OfferwallViewHolder) {
                    // Recommend-title rows and plain offer rows both hold an OfferwallItem and
                    // open the same detail screen.
                    OfferwallDetailLauncher.openOfferwallItem(getActivity(), 0, (OfferwallItem) adapter.getItem(position), AdvancedOfferwallActivity.getUnitId());
                }
            }
        });
    }

    /**
     * Rebuilds the fragment's lists from the activity, builds the adapter once or just notifies
     * it, then rewrites the total-reward text.
     */
    private void updateItems() {

        sponsorshipItems.clear();
        // When the activity's ad type names include CPS, both SP_CPS sponsorships and the CPS
        // recommend block are left out.
        boolean containsCps = ((AdvancedOfferwallActivity) getActivity()).getAdTypeNames().contains("CPS");
        for (SponsorshipItem item : ((AdvancedOfferwallActivity) getActivity()).getSponsorshipItems()) {
            // Sponsorships marked to hide the big banner never enter the list. For example, with
            // containsCps true, a visible SP_CPS item is dropped while a visible item of any other
            // type is kept.
            if (!item.isHideBigBanner()) {
                if (item.getAdType().equals("SP_CPS")) {
                    if (!containsCps) {
                        sponsorshipItems.add(item);
                    }
                } else {
                    sponsorshipItems.add(item);
                }
            }
        }

        // The offers are copied from the activity on every update, so trimming and refilling them
        // below leaves the activity's lists whole.
        cpeItems = new ArrayList<>(((AdvancedOfferwallActivity) getActivity()).getCpeItems());
        cpiItems = new ArrayList<>(((AdvancedOfferwallActivity) getActivity()).getCpiItems());
        cpaItems = new ArrayList<>(((AdvancedOfferwallActivity) getActivity()).getCpaItems());
        cpsItems = new ArrayList<>(((AdvancedOfferwallActivity) getActivity()).getCpsItems());

        // top place
        topPlaceItems.clear();

        // Top-place items come from the activity's own lists, not the copies, for each
        // default-config entry in turn.
        for (OfferwallDefaultConfig offerwallConfig : ((AdvancedOfferwallActivity) getActivity()).getOfferwallInfo().getOfferwallDefaultConfig()) {
            List<OfferwallItem> datalist = new ArrayList<>();
            // CPI and CPE entries both pull in the CPE and CPI lists, so an item already taken is
            // skipped. Names not listed here add nothing.
            switch (offerwallConfig.getName()) {
                case "CPI":
                case "CPE":
                    datalist.addAll(((AdvancedOfferwallActivity) getActivity()).getCpeItems());
                    datalist.addAll(((AdvancedOfferwallActivity) getActivity()).getCpiItems());
                    break;
                case "CPA":
                    datalist.addAll(((AdvancedOfferwallActivity) getActivity()).getCpaItems());
                    break;
                case "CPS":
                    datalist.addAll(((AdvancedOfferwallActivity) getActivity()).getCpsItems());
                    break;
            }

            // contains relies on OfferwallItem equality, so an item reached through two config
            // entries is kept only once.
            for (OfferwallItem offerwallItem : datalist) {
                if (offerwallItem.isTopPlace() && !topPlaceItems.contains(offerwallItem))
                    topPlaceItems.add(offerwallItem);
            }
        }

        // Sorted ascending by top-place priority. The three-way compare avoids the overflow that
        // subtracting two longs into an int result could cause, and Collections.sort is stable, so
        // equal priorities keep the order gathered above.
        Collections.sort(topPlaceItems, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem offerwallItem1, OfferwallItem offerwallItem2) {

                long v1 = offerwallItem1.getTopPlacePriority();
                long v2 = offerwallItem2.getTopPlacePriority();

                return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
            }
        });

        // Caps for the recommend blocks: cpeCount limits the combined CPE and CPI rows, and
        // cpaCount limits both the CPA and the CPS rows.
        int cpeCount = ((AdvancedOfferwallActivity) getActivity()).getOfferwallInfo().getCpeCount();
        int cpaCount = ((AdvancedOfferwallActivity) getActivity()).getOfferwallInfo().getCpaCount();

        // The list is hidden only when every source list is empty; top-place items come from these
        // same lists, so they can't exist on their own.
        if (sponsorshipItems.size() <= 0 && cpiItems.size() <= 0 && cpeItems.size() <= 0
                && cpaItems.size() <= 0 && cpsItems.size() <= 0) {
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            // The adapter, its recommend rows and the footer are set up only once; later updates
            // only notify, so the footer is never added twice.
            if (adapter == null) {
                List<BestAdsConfig> bestAdsConfig = ((AdvancedOfferwallActivity) getActivity()).getOfferwallInfo().getBestAdsConfig();
                List<List> sectionList = new ArrayList<>();

                // Each best-ads entry adds a recommend block, in the config's order. An entry with
                // an exposure count of 0 or less adds nothing, and names not matched below are
                // ignored.
                for (BestAdsConfig model : bestAdsConfig) {

                    switch (model.getName()) {
                        case "CPA":
                            // The exposure count first trims the copy to at most that many items.
                            // fillLimitedItems then clears that view and refills it from the
                            // activity's full CPA list. For example, with exposure 3, cpaCount 2
                            // and ten CPA offers, the block ends as the two offers with the lowest
                            // priority values that are neither top place nor sponsorship.
                            if (model.getExposureCount() > 0) {
                                if (cpaItems.size() < model.getExposureCount()) {
                                    cpaItems = cpaItems.subList(0, cpaItems.size());
                                } else {
                                    cpaItems = cpaItems.subList(0, model.getExposureCount());
                                }
                                // cpaItems is a subList view here, so the clear and adds inside
                                // fillLimitedItems go through to the copy behind it.
                                fillLimitedItems(cpaItems, ((AdvancedOfferwallActivity) getActivity()).getCpaItems(), cpaCount);
                                recommendOfferwallItems.addAll(cpaItems);
                            }
                            break;
                        // Skipped entirely when containsCps is set. Otherwise this follows the CPA
                        // pattern, refilling from the activity's CPS list with cpaCount as the
                        // cap.
                        case "CPS": {
                            if (!containsCps) {
                                if (model.getExposureCount() > 0) {
                                    if (cpsItems.size() < model.getExposureCount()) {
                                        cpsItems = cpsItems.subList(0, cpsItems.size());
                                    } else {
                                        cpsItems = cpsItems.subList(0, model.getExposureCount());
                                    }
                                    fillLimitedItems(cpsItems, ((AdvancedOfferwallActivity) getActivity()).getCpsItems(), cpaCount);
                                    recommendOfferwallItems.addAll(cpsItems);
                                }
                            }
                        }
                        break;
                        case "CPE":
                        case "CPI": {

                            // Collects the trimmed CPE rows followed by the trimmed CPI rows, both
                            // trimmed by the same exposure count. For example, exposure 2 with CPE
                            // a, b, c and CPI d, e gives a, b, d, e, which cpeCount 3 then narrows
                            // to the three with the lowest priority values.
                            List<OfferwallItem> cpeAndCpiItems = new ArrayList<>();

                            if (model.getExposureCount() > 0) {
                                if (cpeItems.size() < model.getExposureCount()) {
                                    cpeItems = cpeItems.subList(0, cpeItems.size());
                                } else {
                                    cpeItems = cpeItems.subList(0, model.getExposureCount());
                                }
                                cpeAndCpiItems.addAll(cpeItems);
                            }

                            if (model.getExposureCount() > 0) {
                                if (cpiItems.size() < model.getExposureCount()) {
                                    cpiItems = cpiItems.subList(0, cpiItems.size());
                                } else {
                                    cpiItems = cpiItems.subList(0, model.getExposureCount());
                                }
                                cpeAndCpiItems.addAll(cpiItems);
                            }
                            // fillLimitedItems clears cpeAndCpiItems first, so a copy is the source.
                            fillLimitedItems(cpeAndCpiItems, new ArrayList<>(cpeAndCpiItems), cpeCount);
                            recommendOfferwallItems.addAll(cpeAndCpiItems);
                        }
                        break;
                    }
                }

                // Section order decides both the row order and which row isRecommendTitlePosition
                // treats as the title.
                if (offerwallListTop) {
                    sectionList.add(topPlaceItems);
                    sectionList.add(recommendOfferwallItems);
                    sectionList.add(sponsorshipItems);
                } else {
                    sectionList.add(sponsorshipItems);
                    sectionList.add(topPlaceItems);
                    sectionList.add(recommendOfferwallItems);
                }


                // The adapter keeps sectionList itself, so later in-place changes to these three
                // lists appear after a notify.
                adapter = new OfferwallListAdapter(getActivity(), sectionList);
                listView.setAdapter(adapter);

                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                // Inflated without a parent and added once, below every section row.
                View footerView = layoutInflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_footer_offerwall"), null, false);

                listView.addFooterView(footerView);
            } else {
                // Only the lists' contents changed, so a notify is enough for the adapter to
                // re-read sizes and rows.
                adapter.notifyDataSetChanged();
            }
        }
        // Runs on every update, including when the list is hidden.
        updateTotalReward();
    }

    private void updateTotalReward() {
        // The unit comes from the first item of the first non-empty list, in the order top place,
        // CPI, CPE, CPA, CPS, and falls back to an empty string when all are empty.
        String rewardUnit = topPlaceItems.size() > 0 ?
                topPlaceItems.get(0).getRewardUnit() :
                cpiItems.size() > 0 ? cpiItems.get(0).getRewardUnit() :
                        cpeItems.size() > 0 ? cpeItems.get(0).getRewardUnit() :
                                cpaItems.size() > 0 ? cpaItems.get(0).getRewardUnit() :
                                        cpsItems.size() > 0 ? cpsItems.get(0).getRewardUnit() : "";

        String totalReward = OfferwallUtil.formatTotalReward(((AdvancedOfferwallActivity) getActivity()).getTotalReward(), rewardUnit, true);
        // Needs the fragment's view, which exists because updates only run after onCreateView.
        TextView tvTotalReward = getView().findViewById(ResId.getId(getActivity(), "tv_total_reward"));
        tvTotalReward.setText(totalReward);
    }

    /**
     * Clears filledItems, then fills it with up to limit items from targetItems in ascending
     * priority, skipping top-place and sponsorship-backed items. The two lists must differ, since
     * the clear runs first. Example: limit 2 with priorities 1 (top place), 2, 3, 4 gives the
     * items with 2 and 3; a limit of 0 or less leaves it empty.
     */
    private void fillLimitedItems(List<OfferwallItem> filledItems, List<OfferwallItem> targetItems, int limit) {
        filledItems.clear();
        // Sorting a copy leaves the caller's targetItems in its original order.
        List<OfferwallItem> sortedTargetItems = new ArrayList<>(targetItems);
        Collections.sort(sortedTargetItems, new Comparator<OfferwallItem>() {
            @Override
            public int compare(OfferwallItem offerwallItem1, OfferwallItem offerwallItem2) {

                long v1 = offerwallItem1.getPriority();
                long v2 = offerwallItem2.getPriority();

                return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
            }
        });

        // Stops as soon as the limit is reached; skipped items don't count toward it.
        for (OfferwallItem item : sortedTargetItems) {
            if (filledItems.size() < limit) {
                if (!item.isTopPlace() && item.getSponsorshipItem() == null) {
                    filledItems.add(item);
                }
            } else {
                break;
            }
        }
    }


    /**
     * Treats the section lists as one run of rows: indices count through the first section, then
     * the next, and so on.
     */
    public class OfferwallListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * Holds the fragment's own section lists, not copies, so size and content always reflect
         * their current state.
         */
        private List<List> sections = new ArrayList<>();

        public OfferwallListAdapter(Context context, List<List> sectionList) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sections = sectionList;
        }

        /**
         * The sum of the current section sizes, read fresh on each call, so it matches what
         * getItem can resolve.
         */
        @Override
        public int getCount() {
            int size = 0;
            for (List<?> section : sections) {
                size += section.size();
            }

            return size;
        }

        /**
         * Walks forward through sections, subtracting each section's size. Example: sizes 2, 3, 1
         * and position 4 give index 2 in section 1. Any position below getCount resolves.
         */
        private Object getItemInSection(int position, int sectionIndex) {
            if (position < sections.get(sectionIndex).size())
                return sections.get(sectionIndex).get(position);
            else
                return getItemInSection(position - sections.get(sectionIndex).size(), sectionIndex + 1);
        }

        @Override
        public Object getItem(int position) {
            return getItemInSection(position, 0);
        }

        /**
         * The row index doubles as the id, so ids shift whenever an earlier row is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only asked for non-sponsorship rows. Example: not in top mode with two sponsorships, row
         * 2 (the first row after them) is the title row; in top mode it is always row 0.
         */
        private boolean isRecommendTitlePosition(int position) {
            if (offerwallListTop) {
                return position == 0;
            } else {
                return position == sponsorshipItems.size();
            }
        }

        /**
         * Builds a sponsorship row and tags it with its holder; getView and the click listener
         * both tell row kinds apart by that tag.
         */
        private View createSponsorshipView(ViewGroup parent) {
            final View retView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_sponsorship"), parent, false);

            FrameLayout layoutSponsorshipItemFrame = retView.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame"));
            layoutSponsorshipItemFrame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

            // The banner frame takes its height from DisplayUtil rather than from the layout.
            retView.findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame")).getLayoutParams().height = DisplayUtil.getBannerHeight(getActivity());

            SponsorshipViewHolder holder = new SponsorshipViewHolder();
            holder.ivMainImage = retView.findViewById(ResId.getId(getActivity(), "iv_main_image"));
            holder.viewCampaignType = retView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.tvTitle = retView.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.tvDescription = retView.findViewById(ResId.getId(getActivity(), "tv_description"));
            holder.tvSubTitle = retView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.tvReward = retView.findViewById(ResId.getId(getActivity(), "tv_reward"));
            holder.tvReward.setBackgroundResource(OfferwallStyles.getThemedDrawableId(getActivity(), "_bg_round"));
            holder.tvReward.setTextColor(OfferwallStyles.getThemedColor(getActivity(), "_btn_text_color"));
            retView.setTag(holder);

            return retView;
        }

        /**
         * isTop picks the layout used when the title is the list's very first row.
         */
        private View createRecommendTitleView(ViewGroup parent, boolean isTop) {

            final View retView;

            if (isTop)
                retView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_recommend_title_item_top"), parent, false);
            else {
                retView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_recommend_title_item"), parent, false);
            }

            FrameLayout layoutOfferwallItemFrame = retView.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
            layoutOfferwallItemFrame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

            RecommendTitleViewHolder holder = new RecommendTitleViewHolder();
            holder.ivIcon = retView.findViewById(ResId.getId(getActivity(), "iv_icon"));
            holder.tvTitle = retView.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.viewCampaignType = retView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.tvSubTitle = retView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.tvReward = retView.findViewById(ResId.getId(getActivity(), "tv_reward"));
            holder.tvReward.setBackgroundResource(OfferwallStyles.getThemedDrawableId(getActivity(), "_bg_round"));
            holder.tvReward.setTextColor(OfferwallStyles.getThemedColor(getActivity(), "_btn_text_color"));
            retView.setTag(holder);

            return retView;
        }

        private View createOfferwallView(ViewGroup parent) {

            final View retView = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_list_item_offerwall"), parent, false);

            FrameLayout layoutOfferwallItemFrame = retView.findViewById(ResId.getId(getActivity(), "layout_offerwall_item_frame"));
            layoutOfferwallItemFrame.setForeground(getResources().getDrawable(ResId.getDrawableId(getActivity(), "nps_bg_layout_pressed_btn")));

            OfferwallViewHolder holder = new OfferwallViewHolder();
            holder.ivIcon = retView.findViewById(ResId.getId(getActivity(), "iv_icon"));
            holder.tvTitle = retView.findViewById(ResId.getId(getActivity(), "tv_title"));
            holder.viewCampaignType = retView.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
            holder.tvSubTitle = retView.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
            holder.tvReward = retView.findViewById(ResId.getId(getActivity(), "tv_reward"));
            holder.tvReward.setBackgroundResource(OfferwallStyles.getThemedDrawableId(getActivity(), "_bg_round"));
            holder.tvReward.setTextColor(OfferwallStyles.getThemedColor(getActivity(), "_btn_text_color"));
            retView.setTag(holder);

            return retView;
        }

        /**
         * Binds the row at this position, reusing convertView only when its holder tag matches the
         * kind of row needed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View targetView;
            // The row kind comes from the item and position, never from convertView.
            boolean isSponsorshipItem = getItem(position) instanceof SponsorshipItem;

            final View retView;

            // The adapter reports one view type, so ListView may pass back a recycled row of
            // another kind. Each branch below checks the holder tag and builds a fresh row when it
            // doesn't match.
            if (convertView == null) {
                if (isSponsorshipItem) {
                    retView = createSponsorshipView(parent);
                } else if (isRecommendTitlePosition(position)) {
                    retView = createRecommendTitleView(parent, position == 0);
                } else {
                    retView = createOfferwallView(parent);
                }
                targetView = retView;
            } else {
                targetView = convertView;
            }

            if (isSponsorshipItem) {

                View rowView = targetView;
                if (!(rowView.getTag() instanceof SponsorshipViewHolder))
                    rowView = createSponsorshipView(parent);

                SponsorshipViewHolder holder = (SponsorshipViewHolder) rowView.getTag();
                SponsorshipItem item = (SponsorshipItem) getItem(position);

                holder.position = position;

                // Clearing the image first keeps a recycled row from showing the previous row's
                // banner.
                holder.ivMainImage.setImageDrawable(null);
                holder.tvTitle.setText(item.getAdvertiserName());
                holder.tvDescription.setText(item.getEventDetail());
                holder.viewCampaignType.setBackgroundResource(OfferwallUtil.getSponsorshipTypeBackground(getActivity(), item.getAdType()));
                holder.tvSubTitle.setText(item.getPaymentCondition());
                holder.tvReward.setText(OfferwallUtil.formatSponsorshipReward(item));


                OfferwallUtil.loadImage(holder.ivMainImage, item.getMainImgUrl(), holder);

                return rowView;
            } else if (isRecommendTitlePosition(position)) {
                View rowView = targetView;
                if (!(rowView.getTag() instanceof RecommendTitleViewHolder))
                    rowView = createRecommendTitleView(parent, position == 0);

                RecommendTitleViewHolder holder = (RecommendTitleViewHolder) rowView.getTag();
                OfferwallItem item = (OfferwallItem) getItem(position);

                holder.position = position;

                // A placeholder icon goes in before the item's icon is loaded, for the same
                // reason.
                holder.ivIcon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
                holder.tvTitle.setText(item.getTitle());
                holder.viewCampaignType.setBackgroundResource(OfferwallUtil.getCampaignTypeBackground(getActivity(), item.getAdType()));
                holder.tvSubTitle.setText(item.getActionDescription());
                holder.tvReward.setText(OfferwallUtil.formatReward(item));

                OfferwallUtil.loadImage(holder.ivIcon, item.getIconUrl(), holder);

                return rowView;
            } else {
                View rowView = targetView;
                // A recycled sponsorship or title row has a different holder, so a plain offer row
                // is built in its place.
                if (!(rowView.getTag() instanceof OfferwallViewHolder))
                    rowView = createOfferwallView(parent);

                OfferwallViewHolder holder = (OfferwallViewHolder) rowView.getTag();
                OfferwallItem item = (OfferwallItem) getItem(position);

                holder.position = position;

                holder.ivIcon.setImageResource(ResId.getDrawableId(getActivity(), "nps_ic_face_rectangle"));
                holder.tvTitle.setText(item.getTitle());
                holder.viewCampaignType.setBackgroundResource(OfferwallUtil.getCampaignTypeBackground(getActivity(), item.getAdType()));
                holder.tvSubTitle.setText(item.getActionDescription());
                holder.tvReward.setText(OfferwallUtil.formatReward(item));

                OfferwallUtil.loadImage(holder.ivIcon, item.getIconUrl(), holder);

                return rowView;
            }
        }
    }
}
