package app.mp

/** [IllegalArgumentException] with a formatting message. */
class FormattedArgumentException(formatString: String?, vararg args: Any?) :
    IllegalArgumentException(String.format(formatString!!, *args))
