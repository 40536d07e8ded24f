/*
 * Shows one row per domain with its name, request counts, last request time and traffic, and gives
 * each row a popup menu to copy, block or unblock either the domain or its root. The adapter holds
 * a list of pairs, where the Boolean says whether the domain's root is already blocked. That flag
 * and the domain's own Block value decide which menu items are enabled. Block and unblock calls go
 * to LocalServer through App.SHORT_JOBS. change_domains swaps the whole list and redraws every
 * row, and stable ids come from Domain.id.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.App
import app.R
import app.data.Block
import app.data.Domain
import d.kib.K
import d.proxy_bad.LocalServer
import java.text.DateFormat

class AdapterOfDomains (
	private var domains: List<Pair<Domain, Boolean> /* root_is_blocked */>
) : RecyclerView.Adapter<AdapterOfDomains.Companion.DomainViewHolder>() {
	companion object {
		class DomainViewHolder(v: View) : RecyclerView.ViewHolder(v) {
			val text__title = v.findViewById<TextView>(R.id.text__title)
			val menu = v.findViewById<View>(R.id.menu)
			val text__requests = v.findViewById<TextView>(R.id.text__requests)
			val text__blocked_requests = v.findViewById<TextView>(R.id.text__blocked_requests)
			val text__time = v.findViewById<TextView>(R.id.text__time)
			val text__data_sent = v.findViewById<TextView>(R.id.text__data_sent)
			val text__data_received = v.findViewById<TextView>(R.id.text__data_received)

			/**
			 * Called on every bind. It installs a new click listener, so a recycled holder never
			 * acts on the domain it showed before.
			 */
			fun setup_menu(
				domain: Domain,
				root_is_blocked: Boolean,
			) {
				// The last two labels of the name, or null if it has fewer than three
				val root: String? = run {
					// For "ads.example.com" the last dot is at 11 and the previous dot is at 3, so
					// root is "example.com". For "example.com" there is no second dot, so root is
					// null.
					val last_dot = domain.name.lastIndexOf('.')
					if (last_dot == -1)
						null
					else {
						val last_second_dot =
							domain.name.substring(0, last_dot).lastIndexOf('.')
						if (last_second_dot == -1)
							null
						else
							domain.name.substring(last_second_dot + 1)
					}
				}

				menu.setOnClickListener { view ->
					val view_context = view.context
					val popup_menu_form = PopupMenu.form(view, R.menu.list_item__domain)
					popup_menu_form.menu.run {
						// Only one of each block/unblock pair is enabled, chosen by the current
						// Block value or the root_is_blocked flag.
						findItem(R.id.menu_item__block_domain).isEnabled =
							domain.block == Block.NO
						findItem(R.id.menu_item__unblock_domain).isEnabled =
							domain.block == Block.YES
						findItem(R.id.menu_item__root).isEnabled = root != null
						findItem(R.id.menu_item__block_root_domain).isEnabled =
							!root_is_blocked
						findItem(R.id.menu_item__unblock_root_domain).isEnabled =
							root_is_blocked
					}
					popup_menu_form.setOnMenuItemClickListener { menu_item ->
						when (menu_item.itemId) {
							R.id.menu_item__copy_domain -> {
								(view_context.getSystemService(Context.CLIPBOARD_SERVICE)
										as ClipboardManager).setPrimaryClip(
									ClipData.newPlainText(domain.name, domain.name)
								)
							}
							// The block runs as a job on App.SHORT_JOBS rather than inside the
							// menu callback.
							R.id.menu_item__block_domain -> {
								App.SHORT_JOBS.submit {
									LocalServer.block_domain(view_context, domain.name)
								}
							}
							R.id.menu_item__unblock_domain -> {
								App.SHORT_JOBS.submit {
									LocalServer.unblock_domain(view_context, domain.name)
								}
							}

							R.id.menu_item__copy_root_domain -> {
								(view_context.getSystemService(Context.CLIPBOARD_SERVICE)
										as ClipboardManager).setPrimaryClip(
									ClipData.newPlainText(domain.name, root!!)
								)
							}
							R.id.menu_item__block_root_domain -> {
								App.SHORT_JOBS.submit {
									LocalServer.block_domain(view_context, root!!)
								}
							}
							R.id.menu_item__unblock_root_domain -> {
								App.SHORT_JOBS.submit {
									LocalServer.unblock_domain(view_context, root!!)
								}
							}
						}
						// Every item, including ids not listed here, is reported as handled.
						true
					}
					popup_menu_form.show()
				}
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, view_type: Int): DomainViewHolder {
		return DomainViewHolder(
			LayoutInflater.from(parent.context).inflate(
				R.layout.list_item__domain,
				parent,
				false
			)
		)
	}

	override fun onBindViewHolder(domain_view_holder: DomainViewHolder, position: Int) {
		val (domain, root_is_blocked) = domains[position]

		domain_view_holder.setup_menu(domain, root_is_blocked)

		domain_view_holder.text__title.text = domain.name
		domain_view_holder.text__requests.text = domain.requests.toString()
		domain_view_holder.text__blocked_requests.text = domain.blocked_requests.toString()
		// Both branches set the drawables, because a recycled title may still carry the blocked
		// icon from an earlier row.
		when (domain.block) {
			Block.NO ->
				domain_view_holder.text__title.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0
				)
			Block.YES ->
				domain_view_holder.text__title.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.small_icon__blocked, 0,
				)
		}
		// formatSameDayTime shows only the time when last_request_time falls on today's date, and
		// the date otherwise.
		domain_view_holder.text__time.text = DateUtils.formatSameDayTime(
			domain.last_request_time,
			System.currentTimeMillis(),
			DateFormat.MEDIUM,
			DateFormat.MEDIUM,
		)
		domain_view_holder.text__data_sent.text = K.fmt(domain.data_sent)
		domain_view_holder.text__data_received.text = K.fmt(domain.data_received)
	}

	/**
	 * Stable ids require Domain.id to be unique within the list. Otherwise RecyclerView may mix up
	 * rows.
	 */
	override fun getItemId(position: Int): Long {
		return domains[position].first.id
	}

	init {
		setHasStableIds(true)
	}

	override fun getItemCount() = domains.count()

	/**
	 * notifyDataSetChanged redraws every row, because the adapter does not diff the old list
	 * against the new one.
	 */
	fun change_domains(domains: List<Pair<Domain, Boolean>>) {
		this.domains = domains
		notifyDataSetChanged()
	}
}
