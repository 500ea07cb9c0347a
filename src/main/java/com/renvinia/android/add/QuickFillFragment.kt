/*
 * Base fragment for quick-fill screens that works both as a dialog and embedded. Subclasses supply
 * the title, the switch label, the content view and the QuickFillData. This class inflates the
 * shared layout, wires up the toolbar, the always-show switch and the add button, and reports add
 * presses to the listener. The always-show flag and the last add mode are kept in Prefs. They are
 * read when the view is created and written on pause, on add and on mode pick. A mode pick is
 * broadcast over the default EventBus so every registered instance refreshes its button.
 */
package com.renvinia.android.add

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.edit.LookUpItemPickerListener
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.ViewUtil
import com.google.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class QuickFillFragment : RoboORMSherlockDialogFragment(), LookUpItemPickerListener {
	/**
	 * Receives each add press with the button's current mode and the subclass's data, after the
	 * values have been saved to Prefs.
	 */
	interface QuickFillFragmentListener {
		fun onAddButtonPushed(fragment: QuickFillFragment, addMode: AddMode, quickFillData: QuickFillData?)
	}

	var listener: QuickFillFragmentListener? = null

	@Inject
	private lateinit var prefs: Prefs

	private val eventBus: EventBus = EventBus.getDefault()


	private lateinit var contentFrameLayout: FrameLayout
	private lateinit var alwaysShowSwitch: SwitchCompat
	private lateinit var alwaysShowTextView: TextView
	private lateinit var addButton: AddAutoAddButton
	private lateinit var toolBar: Toolbar

	private lateinit var expandViewPresenterFrameLayout: FrameLayout
	private var expandView: ViewGroup? = null

	abstract fun getToolBarTitle(): String

	abstract fun initializeViewsWith(context: Context)

	abstract fun getViewHierarchyWith(context: Context): View

	abstract fun getAlwaysShowText(): String

	abstract fun copyFieldDefaultsToPrefill()

	abstract fun getQuickFillData(): QuickFillData

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Runs once per Prefs store, not once per fragment. The flag is set before the copy, so a
		// copy that throws is not retried.
		if (!prefs.didCopyFieldDefaultsToPrefill) {
			prefs.didCopyFieldDefaultsToPrefill = true

			copyFieldDefaultsToPrefill()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_quickfill, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		expandViewPresenterFrameLayout = view.findViewById(R.id.expandViewPresenterLayout)
		contentFrameLayout = view.findViewById(R.id.root_framelayout)

		toolBar = view.findViewById(R.id.toolbar)
		toolBar.title = getToolBarTitle()
		// When shown as a dialog the fragment dismisses itself. When embedded in an activity, with
		// no dialog, the press is handled as Back.
		toolBar.setNavigationOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if ((dialog != null)) {
					dismiss()
				}
				else {
					activity?.onBackPressed()
				}
			}
		})

		alwaysShowSwitch = view.findViewById(R.id.alwaysShowSwitch)
		alwaysShowTextView = view.findViewById(R.id.alwaysShowTextView)
		alwaysShowTextView.text = getAlwaysShowText()
		addButton = view.findViewById(R.id.addAutoAddButton)

		// Subclasses build their views first and then return the hierarchy to add to the content
		// frame. setInitialValues runs afterwards so it can fill those views.
		val context = view.context
		initializeViewsWith(context)
		contentFrameLayout.addView(getViewHierarchyWith(context))

		setInitialValues()

		addButton.setAddButtonListener(object : AddAutoAddButton.AddAutoAddButtonInterface {
			override fun didPushAddButton(addButton: AddAutoAddButton) {
				// Values are written to Prefs before the listener reads the data, so both see the
				// same state.
				saveQuickFillValues()

				val localListener = listener
				if (null != localListener) {
					localListener.onAddButtonPushed(this@QuickFillFragment, this@QuickFillFragment.addButton.addMode, getQuickFillData())
				}
			}

			// The expand view is added to the presenter frame, which lies over the layout, and is
			// then sized and placed next to the add button.
			override fun showExpandView(expandView: ViewGroup) {
				this@QuickFillFragment.expandView = expandView

				expandViewPresenterFrameLayout.addView(this@QuickFillFragment.expandView)

				positionAddButtonView()
			}

			override fun dismissExpandView(expandView: ViewGroup) {
				val localExpandView = this@QuickFillFragment.expandView
				if ((null != localExpandView)) {
					expandViewPresenterFrameLayout.removeView(localExpandView)
				}

				this@QuickFillFragment.expandView = null
			}
			// The mode is stored before the event is posted, because every receiver, this fragment
			// included, re-reads it from Prefs in onEvent.
			override fun didPickAddMode(addButton: AddAutoAddButton) {
				prefs.lastAddAutoAddMode = addButton.addMode

				eventBus.post(AddAutoAddButton.ChangeAddModeEvent())
			}

			override fun parentViewGroupForExpandView(): ViewGroup? {
				return expandViewPresenterFrameLayout
			}
		})

		// Set after the listener is attached and before updateAddButtonText, which builds the
		// label from this mode.
		addButton.addMode = prefs.lastAddAutoAddMode

		updateAddButtonText()

		// Paired with the unregister in onDestroyView, so onEvent only touches addButton while the
		// view exists.
		eventBus.register(this)
	}

	override fun onDestroyView() {
		super.onDestroyView()

		eventBus.unregister(this)
	}



	protected abstract fun desiredDialogWidthDP(): Int
	protected abstract fun desiredDialogHeightDP(): Int

	open fun setInitialValues() {
		alwaysShowSwitch.isChecked = prefs.alwaysShowQuickFill
	}

	override fun onResume() {
		super.onResume()

		val currentConfig = resources.configuration
		setDialogSizeForConfig(currentConfig)
	}

	override fun onPause() {
		super.onPause()

		// Pausing saves the switch, plus whatever subclasses add, so leaving the screen keeps the
		// user's choices.
		saveQuickFillValues()
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		setDialogSizeForConfig(newConfig)
	}

	/**
	 * Sizes the expand view to 180x198 dp and places it so its bottom edge sits at the add
	 * button's top and its right edge lines up with the button's right edge. Nothing changes if no
	 * expand view is shown or its params are not FrameLayout params.
	 */
	private fun positionAddButtonView() {
		val localExpandView = this.expandView
		if (null == localExpandView) {
			return
		}

		val layoutParams = localExpandView.layoutParams
		if (layoutParams !is FrameLayout.LayoutParams) {
			return
		}

		val width = CLZUtils.convertDpToPixel(180)
		val height = CLZUtils.convertDpToPixel(198)
		val top = ViewUtil.getRelativeTop(expandViewPresenterFrameLayout, addButton) - height
		val left = ViewUtil.getRelativeLeft(expandViewPresenterFrameLayout, addButton) + (requireView().findViewById<AddAutoAddButton>(R.id.addAutoAddButton).width - width)

		layoutParams.topMargin = top
		layoutParams.leftMargin = left
		layoutParams.width = width
		layoutParams.height = height

		localExpandView.layoutParams = layoutParams
	}

	protected open fun updateAddButtonText() {
		addButton.setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, addButton.addMode))
		addButton.isEnabled = true
	}

	@Subscribe
	fun onEvent(changeAddModeEvent: AddAutoAddButton.ChangeAddModeEvent?) {
		addButton.addMode = prefs.lastAddAutoAddMode

		updateAddButtonText()
	}

	/**
	 * Each dimension follows the same rule. ALMOST_FULL_SCREEN becomes 99% of the current screen
	 * size in pixels. A value above 1 is read as dp, converted to pixels and capped at that 99%.
	 * Any other value, such as the negative LayoutParams constants, passes through unchanged.
	 * Example: 400 dp at density 2 gives 800 px, and a 360 dp wide screen caps it at 712.
	 */
	private fun setDialogSizeForConfig(currentConfig: Configuration) {
		// An embedded fragment has no window to resize.
		if (dialog == null) {
			return
		}

		var desiredDialogWidthDP: Int
		var desiredDialogHeightDP: Int

		val params = WindowManager.LayoutParams()
		// Copying the current attributes keeps the other window settings when the params are
		// assigned back.
		params.copyFrom(dialog!!.window!!.attributes)

		desiredDialogWidthDP = desiredDialogWidthDP()
		if (desiredDialogWidthDP == ALMOST_FULL_SCREEN) {
			desiredDialogWidthDP = getCurrentAlmostFullScreenWidth(currentConfig)
		} else if (desiredDialogWidthDP > 1) {
			desiredDialogWidthDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDialogWidthDP.toFloat(), resources.displayMetrics).toInt()

			if (desiredDialogWidthDP > getCurrentAlmostFullScreenWidth(currentConfig)) {
				desiredDialogWidthDP = getCurrentAlmostFullScreenWidth(currentConfig)
			}
		}

		desiredDialogHeightDP = desiredDialogHeightDP()
		if (desiredDialogHeightDP == ALMOST_FULL_SCREEN) {
			desiredDialogHeightDP = getCurrentAlmostFullScreenHeight(currentConfig)
		}
		else if (desiredDialogHeightDP > 1) {
			desiredDialogHeightDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDialogHeightDP().toFloat(), resources.displayMetrics).toInt()

			if (desiredDialogHeightDP > getCurrentAlmostFullScreenHeight(currentConfig)) {
				desiredDialogHeightDP = getCurrentAlmostFullScreenHeight(currentConfig)
			}
		}

		params.width = desiredDialogWidthDP
		params.height = desiredDialogHeightDP

		dialog!!.window!!.attributes = params
	}

	private fun getCurrentAlmostFullScreenWidth(config: Configuration): Int {
		// The pixel value is truncated, scaled, then truncated again, so 720 px gives 712.
		return (OptionalFullscreenDialogFragment.convertDpToPixel(config.screenWidthDp, context).toInt() * 0.99).toInt()
	}

	private fun getCurrentAlmostFullScreenHeight(config: Configuration): Int {
		return (OptionalFullscreenDialogFragment.convertDpToPixel(config.screenHeightDp, context).toInt() * 0.99).toInt()
	}

	open fun saveQuickFillValues() {
		// Subclasses override this to save their own fields as well.
		prefs.alwaysShowQuickFill = alwaysShowSwitch.isChecked
	}

	override fun popUpFragment(fragment: OptionalFullscreenDialogFragment, tagName: String) {
		// Pickers open as children of this fragment, using its child fragment manager.
		fragment.show(childFragmentManager, tagName)
	}

	/**
	 * Sentinel for the desired width and height meaning 99% of the current screen dimension.
	 * Because it is negative it never reaches the dp branch.
	 */
	protected val ALMOST_FULL_SCREEN = -10
}
