package coldfusion.cloud.gcp.pubsub.utils;

import coldfusion.cloud.gcp.model.PubSubMessageWrapper;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.runtime.JSONUtils;
import coldfusion.runtime.TemplateProxy;
import coldfusion.util.RB;

import com.google.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;

/**
 * Utility class for serializing and deserializing Pub/Sub message bodies.
 *
 */
public class PubSubMessageSerializer {

    /** Classes a message body may hold: the script types and the Java types they are made of. */
    private final static ObjectInputFilter MESSAGE_CLASS_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.math.*;java.time.*;java.util.**;coldfusion.**;!*");


    /**
     * Serializes a Java object to a ByteString using standard Java serialization.
     *
     * @param messageData the object to serialize (must not be null)
     * @return a ByteString representation of the serialized object
     * @throws PubSubException if serialization fails or messageData is null
     */
    public static ByteString serialize(Object messageData) {
        // Strings and byte arrays are never Java-serialized, whatever the flag; the flag only
        // reaches script component bodies.
        return serialize(messageData, false);
    }

    /**
     * Serializes a Java object to a ByteString using standard Java serialization.
     *
     * @param messageData the object to serialize (must not be null)
     * @param serializeCFC 'True' if directly serialize CFCs
     * @return a ByteString representation of the serialized object
     * @throws PubSubException if serialization fails or messageData is null
     */
    public static ByteString serialize(Object messageData, boolean serializeCFC) {


        // Validate input
        if (messageData == null) {
            // A null body is rejected here rather than serialized as a null reference.
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "MESSAGE_DATA_NULL_EMPTY"));
        }

        // Handle simple types without serialization
        if (messageData instanceof String) {
            // Sent as raw UTF-8 with no serialization header, so deserialize returns it as a
            // String.
            return ByteString.copyFromUtf8((String) messageData);
        }

      	// Passed through unchanged, so the receiver treats the bytes as text unless they happen to
      	// begin with the serialization header.
      	if ( messageData instanceof byte[] )
            return ByteString.copyFrom( (byte[]) messageData ) ;

        // Handle CF-specific type: TemplateProxy
        messageData = handleCFTypes(messageData, serializeCFC);

        // Use try-with-resources for automatic resource cleanup
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(bos)) {

            // Serialize the object
            oos.writeObject(messageData);
            // Pushes data still held in the object stream's buffer into bos before toByteArray;
            // without it the copy can be short, since the streams close only after the return.
            oos.flush();

            // Convert to ByteString
            return ByteString.copyFrom(bos.toByteArray());

        } catch (IOException e) {
            // NotSerializableException is an IOException, so a body holding an unserializable
            // object also ends up here.
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "MESSAGE_SERIALIZATION_ERROR"), e);
        }
    }

    /**
     * Replaces a script component with a wrapper carrying its JSON text; every other object is
     * returned as is. The wrapper's package falls under coldfusion.** in MESSAGE_CLASS_FILTER, so
     * receivers can read it back.
     */
    private static Object handleCFTypes(Object messageData, boolean serializeCFC) {

        if (messageData instanceof TemplateProxy) {
            PubSubMessageWrapper wrapper = new PubSubMessageWrapper();
            wrapper.setType("TemplateProxy");
            String serializedCFC = JSONUtils.serializeJSON(messageData, "struct", false, true, serializeCFC);
            wrapper.setData(serializedCFC);
            messageData = wrapper;
        }
        return messageData;
    }

    /**
     * Deserializes a Java object from a ByteString payload.
     *
     * @param msg The ByteString containing serialized data
     * @return The deserialized object
     * @throws PubSubException if deserialization fails
     */
    public static Object deserialize(ByteString msg) {
        Object outputObject = null;
        byte[] msgBytes = null;
        // Check if msg is null
        if (msg != null) {
            // A null msg skips everything and the method returns null.
            msgBytes = msg.toByteArray();
            try (ByteArrayInputStream msgBytesInputStream = new ByteArrayInputStream(msgBytes)) {
                // If bytes contain the serialized object stream header (magic and version) then
                // deserialize it, else set it to string
                if (msgBytes.length > 4 && validateStreamHeader(msgBytesInputStream)) {
                    // Reset stream position after header validation
                    msgBytesInputStream.reset();
                    // The stream was reset to the start, so this constructor reads and checks the
                    // same 4 header bytes again. Closing a ByteArrayInputStream, as the header
                    // check does, has no effect, which is why reset and this read still work.
                    try (ObjectInputStream input = new ObjectInputStream(msgBytesInputStream)) {
                        // A class outside the filter fails the read, and the body is then set to string
                        input.setObjectInputFilter(MESSAGE_CLASS_FILTER);
                        outputObject = input.readObject();
                    } catch (ClassNotFoundException e) {
                        // ClassNotFoundException is not an IOException, so it escapes as an error
                        // instead of falling back to text like a rejected class does.
                        throw new PubSubException(e.getMessage(), e);
                    }
                } else {
                    outputObject = msg.toStringUtf8();
                }
            } catch (IOException e) {
                // If exception is present set the outgoing message to string
                outputObject = msg.toStringUtf8();
            }
        }
        return outputObject;
    }

    /**
     * Validates that the input stream begins with a valid Java serialization header.
     *
     * @param inputStream The stream to check
     * @return true if stream contains valid serialized object header
     */
    private static boolean validateStreamHeader(InputStream inputStream) {
        // The header is two shorts, 4 bytes in all; the caller requires more than 4 bytes, so
        // readShort cannot hit end of stream here.
        try (DataInputStream dis = new DataInputStream(inputStream)) {
            short streamHeader = dis.readShort();
            short streamVersion = dis.readShort();
            return streamHeader == ObjectStreamConstants.STREAM_MAGIC && streamVersion == ObjectStreamConstants.STREAM_VERSION;
        } catch (IOException e) {
            throw new PubSubException(e.getMessage(), e);
        }
    }
}
