package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.listener.DXEngineListener;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;

/**
 * A listener channel for the metrics engine.
 * <p>
 * After creating a channel object, listeners can be added to it.  Call {@link #register} to connect it.
 * All added listeners will then listen to metrics updates until the channel is closed.  NOTE: a channel
 * must be closed before becoming garbage collected, or else the system will report an error.
 * </p>
 */
public class DXChannel
{

	/**
	 * When the channel is closed, all CloseHandler objects are called.
	 */
        public interface CloseHandler
        {
		/** This closehandler has been activated.  The channel has been closed. */
                void onClose();
        }

        /**
         * Both lists grow only while step is 0; after registration they are never changed.
         */
        private final List<ListenerEntry> listenerEntries = new ArrayList<ListenerEntry>();
        private final List<CloseHandler> closeHandlers = new ArrayList<CloseHandler>();

	/*
	0: Creating
	1: Registered, but not closed
	2: Closed
	*/
        private int step = 0;

        /**
         * Package-private, so only code in the engine package can create a channel.
         */
        DXChannel()
        {
        }

	/**
	 * Add a closehandler to this channel.  All closehandlers will be
	 * notified when the channel is closed.
	 */
        public void addCloseHandler(CloseHandler handler)
        {
                // Handlers are fixed at registration, so close sees exactly the handlers added
                // before listeners were enqueued.
                if (step > 0) {
                        throw new DXException("can't add close handlers after registration");
                }
                closeHandlers.add(handler);
        }

        /**
         * Adds an item listener to this channel.
         *
         * @param itemId the item to listen to.
         * @param clazz the type of change objects the listener receives.
         * @param dxl listener which will be called.
         */
        public <T> void addItemListener(URI itemId, Class<? extends T> clazz, DXItemListener<T> dxl)
        {
                // The entry is built by the engine singleton, while registration later uses the
                // engine passed to register.
                add(Engine.getInstance().createItemListenerEntry(itemId, clazz, dxl));
        }

        /**
         * Adds an engine listener to this channel.
         */
        public void addEngineListener(DXEngineListener del)
        {
                add(Engine.getInstance().createEngineListenerEntry(del));
        }

        void add(ListenerEntry entry)
        {
                if (step > 0) {
                        throw new DXException("can't add listeners after registration");
                }
                listenerEntries.add(entry);
        }

	/**
	 * Connects the added listeners to the metrics engine for client notification.
	 * After registering, the listeners will listen for updates until channel
	 * closed.
	 */
        void register(Engine engine)
        {
                if (step > 0) {
                        throw new DXException("already registered");
                }
                // step becomes 1 before the command is enqueued, so a second register throws even
                // if enqueuing fails.
                step++;
                engine.enqueueCommand(engine.createRegisterListenersCommand(listenerEntries));
        }

	/**
	 * Unregister from the metrics engine.
	 * After closing a channel, new listeners cannot be added and old listeners
	 * are not updated.  When closed, all registered {@link CloseHandler} objects
	 * are called.
	 */
        void close(Engine engine)
        {
                if (step == 0) {
                        throw new DXException("not registered");
                }
                if (step == 2) {
                        throw new DXException("already closed");
                }
                // Handlers run on the caller's thread before the unregister command is enqueued; a
                // handler that throws stops the remaining handlers and the unregister, with step
                // already 2.
                step++;
                for (CloseHandler handler : closeHandlers) {
                        handler.onClose();
                }
                engine.enqueueCommand(engine.createUnregisterListenersCommand(listenerEntries));
        }

        @Override
        protected void finalize() throws Throwable
        {
                // Only logs: finalize never closes the channel, and a channel that was never
                // registered is reported too.
                if (step != 2) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "channel not unregistered from the metrics engine");
                }
                super.finalize();
        }

}
