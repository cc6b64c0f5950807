#pragma once

// Build options of <%%capfxname%%>.
// DRAW_COMPONENT is defined when the graph draws its own view (graph attribute draw.component).
#define <%%no%%>DRAW_COMPONENT

// Number of voices
#define POLYPHONY <%%polyphony%%>
