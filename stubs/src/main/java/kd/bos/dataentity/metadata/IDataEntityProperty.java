// Stand-in for the host platform (kd.bos), written from what this project's plug-ins call.
package kd.bos.dataentity.metadata;

/** A field of an entity. */
public interface IDataEntityProperty {

    String getName();
}
