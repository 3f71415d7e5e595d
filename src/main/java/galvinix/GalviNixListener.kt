package galvinix

/**
 * Told of each error that the alipay app reports to this app (GalviNixReceiver); GalviNixManager
 * implements it.
 */
interface GalviNixListener {
    fun onGalviNixRecv(pId: String?, code: String?)
}
