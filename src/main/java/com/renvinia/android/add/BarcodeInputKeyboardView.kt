/*
 * A number pad for typing barcodes: digit buttons, an X key, delete and enter. Every tap becomes
 * key events or an editor action sent through inputConnection. The view only forwards input and
 * keeps no text of its own. The owner must assign inputConnection before taps have any effect.
 */
package com.renvinia.android.add

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import com.renvinia.R

class BarcodeInputKeyboardView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

	/**
	 * While null, every button tap is silently ignored, because each send uses a safe call.
	 */
	var inputConnection: InputConnection? = null

	private val button0: Button
	private val button1: Button
	private val button2: Button
	private val button3: Button
	private val button4: Button
	private val button5: Button
	private val button6: Button
	private val button7: Button
	private val button8: Button
	private val button9: Button

	/**
	 * Sends KEYCODE_X, so values with a trailing X check character can be typed.
	 */
	private val buttonX: Button

	private val buttonDel: ImageButton

	private val buttonEnter: Button

	init {
		LayoutInflater.from(context).inflate(R.layout.fragment_isbn_keyboard, this, true)

		button0 = findViewById<Button>(R.id.button0)!!
		button0.setOnClickListener { addChar(KeyEvent.KEYCODE_0) }

		button1 = findViewById<Button>(R.id.button1)!!
		button1.setOnClickListener { addChar(KeyEvent.KEYCODE_1) }

		button2 = findViewById<Button>(R.id.button2)!!
		button2.setOnClickListener { addChar(KeyEvent.KEYCODE_2) }

		button3 = findViewById<Button>(R.id.button3)!!
		button3.setOnClickListener { addChar(KeyEvent.KEYCODE_3) }

		button4 = findViewById<Button>(R.id.button4)!!
		button4.setOnClickListener { addChar(KeyEvent.KEYCODE_4) }

		button5 = findViewById<Button>(R.id.button5)!!
		button5.setOnClickListener { addChar(KeyEvent.KEYCODE_5) }

		button6 = findViewById<Button>(R.id.button6)!!
		button6.setOnClickListener { addChar(KeyEvent.KEYCODE_6) }

		button7 = findViewById<Button>(R.id.button7)!!
		button7.setOnClickListener { addChar(KeyEvent.KEYCODE_7) }

		button8 = findViewById<Button>(R.id.button8)!!
		button8.setOnClickListener { addChar(KeyEvent.KEYCODE_8) }

		button9 = findViewById<Button>(R.id.button9)!!
		button9.setOnClickListener { addChar(KeyEvent.KEYCODE_9) }

		buttonX = findViewById<Button>(R.id.buttonX)!!
		buttonX.setOnClickListener { addChar(KeyEvent.KEYCODE_X) }

		buttonDel = findViewById<ImageButton>(R.id.buttonDel)!!
		buttonDel.setOnClickListener { delChar() }

		buttonEnter = findViewById<Button>(R.id.enterButton)!!
		// Triggers the editor's search action instead of sending an Enter key event, so the
		// listener on the field handles submission.
		buttonEnter.setOnClickListener {
			inputConnection?.performEditorAction(EditorInfo.IME_ACTION_SEARCH)
		}

		// An empty listener makes the frame clickable, so taps in the gaps between buttons are
		// consumed here and do not reach views behind the keyboard.
		setOnClickListener {}
	}

	/**
	 * Sends a down event followed by an up event, forming one full key press. For example,
	 * addChar(KEYCODE_7) makes the connected editor insert '7'.
	 */
	fun addChar(keyCode: Int) {
		inputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
		inputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
	}

	/**
	 * Sends the same down and up pair with KEYCODE_DEL, which the editor handles like a hardware
	 * delete key.
	 */
	fun delChar() {
		inputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
		inputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
	}

	/**
	 * Only forwards to the superclass; the keyboard layout is not rebuilt when the configuration
	 * changes.
	 */
	override fun onConfigurationChanged(configuration: Configuration) {
		super.onConfigurationChanged(configuration)
	}
}
