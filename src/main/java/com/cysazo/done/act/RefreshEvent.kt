package com.cysazo.done.act

/**
 * Posted on EventBus whenever the stored records change, so the records list reloads.
 */
class RefreshEvent
