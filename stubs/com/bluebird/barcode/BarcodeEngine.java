package com.bluebird.barcode;

/**
 * Stand-in for the handheld's own built-in barcode scan engine, a device. Whoever plays it puts a
 * barcode in front of it with show(); a press of its trigger decodes what is in view and hands the
 * text to the client that opened the engine, or null when nothing is in view.
 */
public class BarcodeEngine {

    public interface Client {
        void onDecoded(String barcode);
    }

    private static final BarcodeEngine INSTANCE = new BarcodeEngine();

    private Client client;
    private String inView;

    public static BarcodeEngine getInstance() {
        return INSTANCE;
    }

    public synchronized boolean open(Client client) {
        this.client = client;
        return true;
    }

    public synchronized void close() {
        this.client = null;
    }

    public void pressTrigger() {
        Client c;
        String barcode;
        synchronized (this) {
            c = client;
            barcode = inView;
            inView = null;
        }
        if (c != null) {
            c.onDecoded(barcode);
        }
    }

    /** The player's part: the barcode the next trigger press decodes. */
    public synchronized void show(String barcode) {
        this.inView = barcode;
    }
}
