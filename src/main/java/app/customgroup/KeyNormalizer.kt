package app.customgroup

// Trims and upper-cases the key's name so keys compare regardless of spacing and case.
object KeyNormalizer : (GroupKey) -> GroupKey {
        /**
         * Other fields are copied unchanged. For example, "  news " becomes "NEWS".
         */
        override fun invoke(key: GroupKey): GroupKey = key.copy(name = key.name.trim().uppercase())
    }
