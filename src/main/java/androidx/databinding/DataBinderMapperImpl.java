/*
 * Routes every layout-to-binding lookup through a merged mapper whose only member is the app's own
 * mapper.
 */
package androidx.databinding;

/** Mapper that DataBindingUtil loads by name; it hands every layout to the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.landario.lobby.DataBinderMapperImpl());
    }
}
