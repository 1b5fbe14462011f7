/*
 * Walks through the list of third-party app descriptions with one shared list iterator.
 * getNextAppDescription records the element it returns as the actual description.
 * navigateToNextAppDescription also advances the iterator, but it serializes the element for the
 * view without recording it.
 */
package com.lanteren.xs.android.core.informedconsent.presenter

import com.lanteren.thirdparty.ThirdPartyInitialData
import com.lanteren.xs.android.core.informedconsent.contract.InformedConsentThirdPartyAppContract
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class InformedConsentThirdPartyAppPresenter(
	private val view: InformedConsentThirdPartyAppContract.View,
	thirdPartyAppList: List<ThirdPartyDescription<out ThirdPartyInitialData>>,
) : InformedConsentThirdPartyAppContract.Presenter {
	/**
	 * The cursor starts before the first element.
	 */
	private val appDescriptionListIterator = thirdPartyAppList.listIterator()
	private var actualAppDescription: ThirdPartyDescription<out ThirdPartyInitialData>? = null

	override fun start() {
		// nothing to do
	}

	override fun stop() {
		// nothing to do
	}

	override fun getActualAppDescription(): ThirdPartyDescription<out ThirdPartyInitialData>? = actualAppDescription

	/**
	 * Throws NoSuchElementException when the list is exhausted.
	 */
	override fun getNextAppDescription(): ThirdPartyDescription<out ThirdPartyInitialData> {
		return appDescriptionListIterator.next().also { actualAppDescription = it }
	}

	override fun hasNextAppDescription(): Boolean = appDescriptionListIterator.hasNext()

	/**
	 * Moves the cursor back one place so the next next() returns the same element again; the
	 * actual description stays unchanged.
	 */
	override fun moveToPreviousAppDescription() {
		if (appDescriptionListIterator.hasPrevious()) {
			appDescriptionListIterator.previous()
		}
	}

	/**
	 * For a list [A, B] on a fresh iterator, the first call sends A with isLast false, the second
	 * sends B with isLast true, and the third returns false.
	 */
	override fun navigateToNextAppDescription(): Boolean {
		return if (appDescriptionListIterator.hasNext()) {
			view.navigateTo(
				Json.encodeToString(appDescriptionListIterator.next()),
				!hasNextAppDescription()
			)
			true
		} else {
			false
		}
	}

	/**
	 * Searches forward only from the current cursor, comparing with equals. On a match, it stops
	 * with the match recorded as actual. With no match, the iterator ends exhausted and the last
	 * element becomes actual. A null argument changes nothing.
	 */
	override fun setActualAppDescription(appDescription: ThirdPartyDescription<out ThirdPartyInitialData>?) {
		appDescription?.let {
			while (hasNextAppDescription()) {
				if(it == getNextAppDescription()) {
					return
				}
			}
		}
	}

}
