#pragma once

// The numbers come from the project VERSION in CMakeLists.txt.
#ifndef MAJOR_VERSION
#define MAJOR_VERSION 1
#define MINOR_VERSION 0
#define RELEASE_NUMBER 0
#define BUILD_NUMBER 1
#endif

#define VERSION_STR_(a, b, c, d) #a "." #b "." #c "." #d
#define VERSION_STR_X(a, b, c, d) VERSION_STR_(a, b, c, d)
#define FULL_VERSION_STR VERSION_STR_X(MAJOR_VERSION, MINOR_VERSION, RELEASE_NUMBER, BUILD_NUMBER)

#define stringPluginName "<%%capfxname%%>"
#define stringOriginalFilename "<%%cfxname%%>.vst3"
#define stringCompanyName "<%%meta.company%%>"
#define stringCompanyWeb "<%%meta.web%%>"
#define stringCompanyEmail "<%%meta.email%%>"
#define stringLegalCopyright "<%%meta.copyright%%>"
#define stringLegalTrademarks "<%%meta.trademark%%>"
