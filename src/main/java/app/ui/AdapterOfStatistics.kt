/*
 * Shows a fixed list of statistics, one row per Title constant in declaration order, each with a
 * localized label and a formatted value. Byte amounts go through K.fmt and counts through
 * Str.fmt_long. Blocked counts use a dedicated color, and every other row takes the title's
 * colors. change_statistics replaces the snapshot and redraws all rows.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import d.kib.K
import d.proxy_bad.Statistics
import d.res.Ru

class AdapterOfStatistics(
	private val context: Context,
	private var statistics: Statistics,
) : RecyclerView.Adapter<AdapterOfStatistics.Companion.StatisticViewHolder>() {
	companion object {
		/**
		 * Declaration order is row order, because onBindViewHolder indexes values() by position.
		 */
		private enum class Title(val res: Int) {
			DB_FILE_SIZE(R.string.db_file_size),

			DOMAINS(R.string.domains),
			BLOCKED_DOMAINS(R.string.blocked_domains),

			REQUESTS(R.string.requests),
			BLOCKED_REQUESTS(R.string.blocked_requests),

			DATA_SENT(R.string.data_sent),
			DATA_RECEIVED(R.string.data_received),
		}

		class StatisticViewHolder(v: View) : RecyclerView.ViewHolder(v) {
			val text__title = v.findViewById<TextView>(R.id.text__title)
			val text__value = v.findViewById<TextView>(R.id.text__value)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, view_type: Int): StatisticViewHolder {
		return StatisticViewHolder(
			LayoutInflater.from(parent.context).inflate(
				R.layout.list_item__statistic,
				parent,
				false
			)
		)
	}

	/**
	 * This is read once at construction from the context passed in.
	 */
	val blocked_requests_text_color =
		Ru.getColor(context, R.color.list_item__domain__blocked_requests)

	override fun onBindViewHolder(statistic_view_holder: StatisticViewHolder, position: Int) {
		val title = Title.values()[position]
		statistic_view_holder.text__title.setText(title.res)
		// Each branch sets the text color explicitly, because a recycled holder may keep the
		// blocked color from another row.
		statistic_view_holder.text__value.text = when (title) {
			Title.DB_FILE_SIZE -> {
				statistic_view_holder.text__value.setTextColor(
					statistic_view_holder.text__title.textColors
				)
				K.fmt(statistics.db_file_size)
			}
			Title.DOMAINS -> {
				statistic_view_holder.text__value.setTextColor(
					statistic_view_holder.text__title.textColors
				)
				Str.fmt_long(statistics.domains)
			}
			Title.BLOCKED_DOMAINS -> {
				statistic_view_holder.text__value.setTextColor(blocked_requests_text_color)
				Str.fmt_long(statistics.blocked_domains)
			}
			Title.REQUESTS -> {
				statistic_view_holder.text__value.setTextColor(
					statistic_view_holder.text__title.textColors
				)
				Str.fmt_long(statistics.requests)
			}
			Title.BLOCKED_REQUESTS -> {
				statistic_view_holder.text__value.setTextColor(blocked_requests_text_color)
				Str.fmt_long(statistics.blocked_requests)
			}
			Title.DATA_SENT -> {
				statistic_view_holder.text__value.setTextColor(
					statistic_view_holder.text__title.textColors
				)
				K.fmt(statistics.data_sent)
			}
			Title.DATA_RECEIVED -> {
				statistic_view_holder.text__value.setTextColor(
					statistic_view_holder.text__title.textColors
				)
				K.fmt(statistics.data_received)
			}
		}
	}

	/**
	 * The rows never change in number or order, so the position alone is a stable id.
	 */
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	init {
		setHasStableIds(true)
	}

	override fun getItemCount() = Title.values().count()

	fun change_statistics(statistics: Statistics) {
		this.statistics = statistics
		notifyDataSetChanged()
	}
}
