// Stand-in for SmartGattLib's Characteristic (renamed package, not served by any registry): a GATT characteristic by UUID and name that turns bytes into its attribute.
package com.lanteren.smartgattlib.helper;

import java.util.UUID;

public class Characteristic<T extends AbstractAttribute> {

    /** Turns the bytes read from the characteristic into its attribute. */
    public interface AttributeFactory<T> {
        T create(byte[] bytes);
    }

    private final UUID uuid;
    private final String name;
    private final AttributeFactory<T> factory;

    public Characteristic(UUID uuid, String name, AttributeFactory<T> factory) {
        this.uuid = uuid;
        this.name = name;
        this.factory = factory;
    }

    /** The UUID of a characteristic of the Bluetooth base range, e.g. 0x2A19. */
    public static UUID sigUuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public T createAttribute(byte[] bytes) {
        return factory == null ? null : factory.create(bytes);
    }

    /** A characteristic is identified by its UUID. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Characteristic && uuid.equals(((Characteristic<?>) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
