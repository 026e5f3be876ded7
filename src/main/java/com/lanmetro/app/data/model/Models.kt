/*
 * What the backend sends, as the screens read it.
 */
package com.lanmetro.app.data.model

/**
 * The screens format totalCoins with coins() for display, so 12.5 shows as "12.50". The profile
 * and join screens fall back to 0.0 while no User is loaded.
 */
data class User(
    val id: Int,
    val username: String,
    val email: String,
    val phone: String,
    val referralCode: String,
    val totalCoins: Double,
)

/**
 * HubGamesScreen keeps a game only when hubId exactly equals the hub taken from the route. The
 * game card shows matchCount as "N upcoming matches".
 */
data class Game(val id: Int, val name: String, val hubId: String, val matchCount: Int)

/**
 * takenSlots holds 1-based slot numbers, and JoinSlotScreen disables those slots. A match can be
 * joined only while status is exactly "upcoming" and joinedPlayers is below totalPlayers. When
 * result is blank, the result screen shows a not-announced line instead.
 */
data class Match(
    val id: Int,
    val gameId: Int,
    val gameName: String,
    val title: String,
    val matchMode: String,
    val mapType: String,
    val entryFee: Double,
    val prizePool: Double,
    val startTime: String,
    val status: String,
    val totalPlayers: Int,
    val joinedPlayers: Int,
    val takenSlots: List<Int>,
    val prizeDetails: List<String>,
    val result: String,
)

/** An offer, an announcement or a notification. */
data class Notice(
    val id: Int,
    val title: String,
    val message: String,
    val url: String,
    val createdAt: String,
)

data class LeaderEntry(val rank: Int, val username: String, val coins: Double)

data class Transaction(
    val id: Int,
    val type: String,
    val amount: Double,
    val status: String,
    val note: String,
    val createdAt: String,
)

/** Shown until the backend says it is hidden. */
data class DeveloperInfo(
    val visible: Boolean = true,
    val name: String = "",
    val role: String = "",
    val email: String = "",
    val website: String = "",
    val about: String = "",
)

data class PaymentOrder(val orderId: String, val paymentUrl: String)
