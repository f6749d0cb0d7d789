package model

/** The player whose name the game shows next to the score. */
class Player(val name: String)
