package app.outcomes.local

/**
 * Local source of pay outcomes. The outcomes repository creates one but reads nothing from it:
 * outcomes come from the server only.
 */
class OutcomesLocalDataSourceImpl
