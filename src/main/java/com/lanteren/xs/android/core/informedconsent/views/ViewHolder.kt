/*
 * Holds the inflated device card binding so the adapter can fill its text views.
 */
package com.lanteren.xs.android.core.informedconsent.views

import androidx.recyclerview.widget.RecyclerView
import com.lanteren.xs.android.core.databinding.CardBleDeviceBinding

class ViewHolder(val binding: CardBleDeviceBinding) : RecyclerView.ViewHolder(binding.root)
