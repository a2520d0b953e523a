/*
 * Lists the protocol handler classes a page may call and finds one by its @Protocol name.
 */
package app.webapp.protocol;

import app.home.protocol.HomeParamsProtocol;
import e.g.u.n2.b0.u.EditorCommonPanelProtocol;
import com.elnoren.mobile.webapp.Protocol;

import app.home.protocol.HomeParamsProtocol;
import e.g.u.n2.b0.u.EditorCommonPanelProtocol;

import java.util.Arrays;
import java.util.List;

/**
 * The protocol classes that a web page may call, found by the name in their @Protocol.
 */
public class ProtocolRegistry {

    public static final List<Class<? extends ProtocolBase>> PROTOCOLS = Arrays.<Class<? extends ProtocolBase>>asList(
            WebResultProtocol.class, HomeParamsProtocol.class, EditorCommonPanelProtocol.class);

    public static Class<? extends ProtocolBase> find(String name) {
        for (Class<? extends ProtocolBase> protocol : PROTOCOLS) {
            // Each listed class must carry @Protocol, because its name is read without a null
            // check.
            if (protocol.getAnnotation(Protocol.class).name().equals(name)) {
                return protocol;
            }
        }
        // An unknown name gives null, and so does a null name, since equals never matches null.
        return null;
    }
}
