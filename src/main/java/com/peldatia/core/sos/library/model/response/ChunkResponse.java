package com.peldatia.core.sos.library.model.response;

/**
 * The answer to one video chunk: whether it was stored, and its index.
 */
public class ChunkResponse {
    final boolean success;
    final int chunkIndex;

    public ChunkResponse(boolean success, int chunkIndex) {
        this.success = success;
        this.chunkIndex = chunkIndex;
    }

    @Override
    public String toString() {
        return "ChunkResponse{success=" + success + ", chunkIndex=" + chunkIndex + "}";
    }
}
