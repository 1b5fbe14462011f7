package com.lanteren.xs.android.stdlib.sampling.logconditions.beacon

import kotlinx.serialization.Serializable

// Eddystone frame types:
// tlm: Telemetry (unencrypted)
// UID: Eddystone-UID
// URL: Eddystone-URL
// EID: ephemeral identifier
// Eddystone-GTLS

@Serializable
class EddystoneTlmBeacon : EddyStoneBeacon()
