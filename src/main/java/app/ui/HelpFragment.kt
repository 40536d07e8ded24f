/*
 * Lists help topics in the inherited icon-and-recycler layout, one row per Item entry. The adapter
 * indexes Item.values() by position, so the enum order is the row order and the position doubles
 * as a stable id. Each row shows a title and info text, plus an optional button. Its click handler
 * opens an image guide through the child fragment manager for WIFI_SETUP or an HTML dialog for
 * ROOT_DOMAIN.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import d.res.Ru

class HelpFragment : RecyclerViewWithTopMediumIconFragment () {

    override fun res_image (): Int = R.drawable.medium_icon__help

    override fun onViewCreated (view: View, state: Bundle?) {
        super.onViewCreated (view, state)
        // recycler_view() is null if the view is missing, and on first use it also installs a
        // LinearLayoutManager.
        recycler_view () ?. let {
            it.adapter = Adapter (childFragmentManager)
        }
    }

    private companion object {

        /**
         * A null res_button_title means the row has no button; VPN_CONFLICT uses that and so
         * offers text only.
         */
        enum class Item (val res_title: Int, val res_info: Int, val res_button_title: Int?) {
            WIFI_SETUP (R.string.wifi_setup, R.string.info__wifi_setup, R.string.instruction),
            ROOT_DOMAIN (R.string.root_domain, R.string.info__root_domain, R.string.explain),
            VPN_CONFLICT (R.string.vpn, R.string.info__vpn_conflict, null),
        }

        /**
         * The manager passed in is childFragmentManager, so guides shown from a row belong to this
         * fragment.
         */
        class Adapter (private val fragment_manager: FragmentManager) : RecyclerView.Adapter <Adapter.Companion.ItemViewHolder> () {

            companion object {

                class ItemViewHolder (v: View) : RecyclerView.ViewHolder (v) {
                    val text__title: TextView
                    val text__subtitle: TextView
                    val button: Button
                    init {
                        this.text__title = v.findViewById (R.id.text__title)
                        this.text__subtitle = v.findViewById (R.id.text__subtitle)
                        this.button = v.findViewById (R.id.button)
                    }
                }

            }

            /**
             * Stable ids are valid here because the item list never changes, so each position
             * always maps to the same entry.
             */
            init { this.setHasStableIds (true) }

            override fun getItemCount (): Int = Item.values ().size

            override fun onCreateViewHolder (parent: ViewGroup, view_type: Int) : ItemViewHolder {
                return ItemViewHolder (LayoutInflater.from (parent.context) .inflate (R.layout.list_item__help, parent, false))
            }

            override fun onBindViewHolder (item_view_holder: ItemViewHolder, position: Int) {
                // Position 0 gives WIFI_SETUP, 1 ROOT_DOMAIN and 2 VPN_CONFLICT.
                val item = Item.values ().get (position)
                item_view_holder.text__title.setText (item.res_title)
                item_view_holder.text__subtitle.setText (item.res_info)
                // Rows are recycled, so both branches set visibility explicitly; otherwise a row
                // reused from VPN_CONFLICT could keep a hidden button.
                if (item.res_button_title == null) {
                    item_view_holder.button.visibility = View.GONE
                } else {
                    item_view_holder.button.visibility = View.VISIBLE
                    item_view_holder.button.setText (item.res_button_title)
                }
                // The listener is replaced on every bind, so it always acts on the item currently
                // bound; the empty else covers VPN_CONFLICT, whose button is hidden.
                item_view_holder.button.setOnClickListener {
                    val context = it.context
                    when (item) {
                        Item.WIFI_SETUP -> {
                            // Passes the eleven wifi-setup drawables, 00 through 10, in that order
                            // along with the row title.
                            SimpleGuideOfImagesFragment.show (
                                fragment_manager,
                                item.res_title,
                                intArrayOf (
                                    R.drawable.guide__wifi_setup__00,
                                    R.drawable.guide__wifi_setup__01,
                                    R.drawable.guide__wifi_setup__02,
                                    R.drawable.guide__wifi_setup__03,
                                    R.drawable.guide__wifi_setup__04,
                                    R.drawable.guide__wifi_setup__05,
                                    R.drawable.guide__wifi_setup__06,
                                    R.drawable.guide__wifi_setup__07,
                                    R.drawable.guide__wifi_setup__08,
                                    R.drawable.guide__wifi_setup__09,
                                    R.drawable.guide__wifi_setup__10,
                                )
                            )
                        }
                        Item.ROOT_DOMAIN -> {
                            // The OK button has a null listener, so clicking it just dismisses the
                            // dialog.
                            AlertDialog.Builder (context)
                                .setTitle (R.string.root_domain)
                                .setMessage (Ru.fromHtml (context, R.string.html__guide__root_domain))
                                .setPositiveButton (android.R.string.ok, null)
                                .show ()
                        }
                        else -> {}
                    }
                }
            }

            /**
             * Uses the position as the id, which is unique and fixed because the list is static.
             */
            override fun getItemId (position: Int): Long {
                return position.toLong ()
            }

        }

    }

}
