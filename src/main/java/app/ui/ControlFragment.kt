/*
 * Shows the local proxy server's state and a filtered, sorted list of the domains it has seen, and
 * lets the user start or stop the server, freeze the list, pick a sort and back up or restore its
 * database. A loop created with the fragment polls the server status and the domains into shared
 * fields, then refreshes every view. Click and search listeners only write those shared fields
 * (paused, search_query), and the next loop tick reads them. Sort changes are stored and rebuild
 * the options menu, which reattaches the search listeners.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.App
import app.AppCfg.DomainsSortBy
import app.AppCfg.DomainsSortOrder
import app.Messages
import app.ProxyService
import app.R
import app.Uris
import app.data.Domain
import app.ui.Colors.IconOnDarkBackground.Alpha
import d.kib.K
import d.proxy_bad.LocalServer
import d.proxy_bad.ServerStatus
import d.proxy_bad.SortBy
import d.proxy_bad.SortOrder
import d.res.Timer
import d.res.UI
import d.res.Views
import fuck.io.LimitedInputStream
import garbage.dgtv.Dgtv
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

class ControlFragment : Fragment() {

  /**
   * Written by the play and pause clicks and read by the timer loop, so it must be visible across
   * threads.
   */
  @Volatile
  private var paused = false
  /**
   * Last status the timer fetched. The big switch decides start or stop from this cached value, so
   * it can lag the server by one tick.
   */
  private val status: AtomicReference<ServerStatus> = AtomicReference(ServerStatus.Off())
  /**
   * Current filter text. The search listeners write it, the timer reads it for each query, and
   * closing the search sets it back to null.
   */
  private val search_query = AtomicReference<String?>(null)

  private fun big_switch(): View? = view?.findViewById(R.id.big_switch)
  private fun image__big_switch(): ImageView? = view?.findViewById(R.id.image__big_switch)

  private fun box__server_status(): View? = view?.findViewById(R.id.box__server_status)
  private fun box__controls(): View? = view?.findViewById(R.id.box__controls)
  private fun dgtv__port(): Dgtv? = view?.findViewById(R.id.dgtv__port)
  private fun dgtv__active_connections(): Dgtv? = view?.findViewById(R.id.dgtv__active_connections)
  /**
   * Attaches a LinearLayoutManager the first time the list is fetched, so callers never get a list
   * without one.
   */
  private fun recycler_view(): RecyclerView? =
      view?.findViewById<RecyclerView>(R.id.recycler_view)?.also { rv ->
        if (rv.layoutManager == null) {
          rv.layoutManager = LinearLayoutManager(rv.context)
        }
      }

  private fun button__play(): View? = view?.findViewById(R.id.button__play)
  private fun image__play(): ImageView? = view?.findViewById(R.id.image__play)
  private fun button__pause(): View? = view?.findViewById(R.id.button__pause)
  private fun image__pause(): ImageView? = view?.findViewById(R.id.image__pause)

  /**
   * Runs until onDestroy, including while the view is gone. Every view lookup below is therefore
   * null-safe and simply skipped when no view exists.
   */
  private val timer = Timer.loopAt(300L) {
    val ctx = context
    status.set(LocalServer.get_proxy_server_status())
    // The domain query is skipped while paused or detached. Paused ticks leave the list as it was
    // because show_domains is not called for them.
    val domains = if (paused || ctx == null) null
    else LocalServer.get_domains(
        ctx,
        DomainsSortBy.load(ctx),
        DomainsSortOrder.load(ctx),
        0,
        20,
        search_query.get(),
    )
    UI.run {
      val image__big_switch = image__big_switch()
      val box__server_status = box__server_status()
      val box__controls = box__controls()
      val dgtv__port = dgtv__port()
      val dgtv__active_connections = dgtv__active_connections()
      val recycler_view = recycler_view()
      val button__play = button__play()
      val image__play = image__play()
      val button__pause = button__pause()
      val image__pause = image__pause()
      // Play and pause always show opposite states; the disabled alpha dims whichever one is
      // disabled.
      button__play?.isEnabled = paused
      image__play?.imageAlpha = if (paused) Alpha.ENABLED else Alpha.DISABLED
      button__pause?.isEnabled = paused.not()
      image__pause?.imageAlpha = if (paused) Alpha.DISABLED else Alpha.ENABLED
      val s = status.get()
      when (s) {
        is ServerStatus.Off -> {
          image__big_switch?.setImageResource(R.drawable.big_switch__off)
          box__server_status?.isVisible = false
          box__controls?.isVisible = false
          // Dropping the adapter here means the next Running tick builds a fresh AdapterOfDomains
          // in show_domains.
          recycler_view?.adapter = null
          recycler_view?.isVisible = false
        }
        is ServerStatus.Running -> {
          image__big_switch?.setImageResource(R.drawable.big_switch__on)
          box__server_status?.isVisible = true
          box__controls?.isVisible = true
          dgtv__port?.setText(s.port.toString())
          dgtv__active_connections?.setText(s.active_streams.toString())
          if (paused.not()) show_domains(
              domains
          )
        }
      }
    }
  }

  override fun onCreate(state: Bundle?) {
    setHasOptionsMenu(true)
    super.onCreate(state)
  }

  override fun onCreateView(
      layout_inflater: LayoutInflater, container: ViewGroup?, saved_instance_state: Bundle?,
  ): View = layout_inflater.inflate(R.layout.fragment__control, container, false)

  override fun onViewCreated(view: View, state: Bundle?) {
    super.onViewCreated(view, state)
    val context = requireContext()
    // The layout must contain each of these ids, or the non-null assertions throw when the view is
    // created.
    big_switch()!!.setOnClickListener {
      when (status.get()) {
        is ServerStatus.Off -> ProxyService.start(context)
        is ServerStatus.Running -> ProxyService.stop(context)
      }
    }
    button__play()!!.setOnClickListener {
      paused = false
    }
    button__pause()!!.setOnClickListener {
      paused = true
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, menu_inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, menu_inflater)
    val context = requireContext()
    menu_inflater.inflate(R.menu.fragment__control, menu)
    // The cast assumes the search item's action view is a SearchView. A missing item or action
    // view just skips the setup.
    menu.findItem(R.id.menu_item__search)?.actionView?.let { it as SearchView }?.let {
      setup_search_view(it)
    }
    val sort_by = DomainsSortBy.load(context)
    // BLOCK has no menu item, so that sort leaves every sort item unchecked.
    when (sort_by) {
      SortBy.BLOCK -> null
      SortBy.NAME -> R.id.menu_item__sort_by_name
      SortBy.LAST_REQUEST_TIME -> R.id.menu_item__sort_by_time
      SortBy.REQUESTS -> R.id.menu_item__sort_by_requests
      SortBy.BLOCKED_REQUESTS -> R.id.menu_item__sort_by_blocked_requests
      SortBy.DATA_SENT -> R.id.menu_item__sort_by_data_sent
      SortBy.DATA_RECEIVED -> R.id.menu_item__sort_by_data_received
    }?.let { id ->
      menu.findItem(id)?.also { menu_item: MenuItem ->
        menu_item.isChecked = true
        val order = DomainsSortOrder.load(context)
        // Only the checked item gets an arrow, showing whether the stored order is ascending or
        // descending.
        menu_item.setIcon(when (order) {
          SortOrder.ASCENDING -> R.drawable.popup_icon__up
          SortOrder.DESCENDING -> R.drawable.popup_icon__down
        })
      }
    }
  }

  override fun onOptionsItemSelected(menu_item: MenuItem): Boolean {
    val context = requireContext()
    // Choosing the active key again reverses the stored order and keeps the key. Choosing another
    // key keeps the order. For example, tapping name while sorted by name flips the order, and
    // tapping requests switches the key. Invalidating the menu rebuilds it so the check mark and
    // arrow match.
    fun store(sort_by: SortBy) {
      if (DomainsSortBy.load(context) == sort_by)
        DomainsSortOrder.store(context, DomainsSortOrder.load(context).reverse())
      else DomainsSortBy.store(context, sort_by)
      activity?.invalidateOptionsMenu()
    }
    when (menu_item.itemId) {
      R.id.menu_item__sort_by_name -> store(SortBy.NAME)
      R.id.menu_item__sort_by_time -> store(SortBy.LAST_REQUEST_TIME)
      R.id.menu_item__sort_by_requests -> store(SortBy.REQUESTS)
      R.id.menu_item__sort_by_blocked_requests -> store(SortBy.BLOCKED_REQUESTS)
      R.id.menu_item__sort_by_data_sent -> store(SortBy.DATA_SENT)
      R.id.menu_item__sort_by_data_received -> store(SortBy.DATA_RECEIVED)
      R.id.menu_item__copy_host -> copy_to_clipboard(context, LocalServer.HOST)
      R.id.menu_item__copy_port_number -> copy_to_clipboard(context, LocalServer.PORT.toString())
      R.id.menu_item__backup -> LocalServer.db_file(context).let {
        // Export is offered only for an existing, non-empty database file. Otherwise the user gets
        // an info message instead of a file picker.
        if (it.isFile && it.length() > 0) {
          activity_result_launcher__backup_db.launch(
              SimpleDateFormat("'proxy-bad-db-'yyyyMMdd-HHmmss").format(Date())
          )
        } else {
          Messages.send_info(context.getString(R.string.no_db_to_export))
        }
      }
      // Accepts any MIME type.
      R.id.menu_item__restore -> activity_result_launcher__restore_db.launch(arrayOf("*/*"))
      else -> return super.onOptionsItemSelected(menu_item)
    }
    // Every branch except the delegating else counts as handled.
    return true
  }

  override fun onDestroy() {
    timer.cancel()
    super.onDestroy()
  }

  private fun setup_search_view(search_view: SearchView) {
    // The menu is rebuilt on every sort change: only the newest search view's listener stays.
    recycler_view()?.clearOnScrollListeners()
    recycler_view()?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recycler_view: RecyclerView, new_state: Int) {
        // Any change in scroll state hides the keyboard opened by the search field.
        Views.hideSoftInput(recycler_view.context, search_view)
      }

      override fun onScrolled(recycler_view: RecyclerView, dx: Int, dy: Int) {}
    })
    search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(query: String): Boolean {
        search_query.set(query)
        return true
      }

      override fun onQueryTextChange(new_text: String): Boolean {
        // The filter follows each keystroke and takes effect on the next timer tick.
        search_query.set(new_text)
        return true
      }
    })
    search_view.setOnCloseListener {
      // Closing the search clears the filter entirely; false lets the view close as usual.
      search_query.set(null)
      false
    }
  }

  /**
   * Registered in a property initializer, so registration happens while the fragment is
   * constructed, before it is started, as the Activity Result API requires.
   */
  private val activity_result_launcher__backup_db: ActivityResultLauncher<String> =
      registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri: Uri? ->
        App.SHORT_JOBS.submit {
          // The copy runs on App.SHORT_JOBS. It ends silently if the fragment was detached or the
          // user cancelled the picker (null uri).
          val context = context ?: return@submit
          uri ?: return@submit
          val encrypted = LocalServer.get_encrypted_db(context)
          try {
            encrypted.inputStream().buffered().use { inp ->
              Uris.open_output_stream(context, uri)!!.buffered().use { out ->
                inp.copyTo(out)
                out.flush()
              }
            }
            // Reports the exported size in bytes of the encrypted database.
            Messages.send(context.getString(R.string.fmt__db_exported, K.fmt(encrypted.size.toLong())))
          } catch (e: Throwable) {
            Log.e(App.TAG, e.message, e)
            Messages.send_err(context.getString(R.string.fmt__failed_exporting_db, e.message))
          }
        }
      }

  private val activity_result_launcher__restore_db: ActivityResultLauncher<Array<String>> =
      registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        App.SHORT_JOBS.submit {
          // Same guards as the backup: a detached fragment or a cancelled pick does nothing.
          val context = context ?: return@submit
          uri ?: return@submit
          try {
            // Reads at most 64 MiB
            val encrypted = LimitedInputStream(
                context.contentResolver.openInputStream(uri)!!, 64 * K.MIB
            ).buffered().use { it.readBytes() }
            LocalServer.restore_encrypted_db(context, encrypted)
            Messages.send(context.getString(R.string.db_restored))
          } catch (e: Throwable) {
            Log.e(App.TAG, e.message, e)
            Messages.send_err(context.getString(R.string.fmt__failed_restoring_db, e.message))
          }
        }
      }

  private fun show_domains(domains: List<Pair<Domain, Boolean>>?) {
    recycler_view()?.also {
      it.isVisible = true
      // Cases are tried in order. A null list replaces an existing adapter with an empty one. The
      // first list creates the adapter. Later lists update it in place. An adapter of any other
      // type is left untouched.
      when {
        domains == null -> {
          if (it.adapter != null) it.adapter = AdapterOfDomains(emptyList())
        }
        it.adapter == null -> it.adapter = AdapterOfDomains(domains)
        it.adapter is AdapterOfDomains -> (it.adapter as AdapterOfDomains).change_domains(domains)
      }
    }
  }

  companion object {
    private fun copy_to_clipboard(context: Context, text: String) {
      val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      // The text serves as both the clip label and its content.
      clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
  }
}
