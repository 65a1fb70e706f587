package com.ixvibex.main.request.register

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * Deserialization target for responses whose payload carries nothing the caller reads; only the
 * result code and message matter. Whatever the data field holds (an object, a string, a number)
 * is kept as it came.
 */
@JsonAdapter(EmptyData.Deserializer::class)
data class EmptyData(val data: JsonElement) {
    class Deserializer : JsonDeserializer<EmptyData> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) = EmptyData(json)
    }
}
